/*
 * Builds and launches an ACTION_SENDTO email intent with a prefilled recipient, subject and body.
 * The default subject and body are computed at construction, after injection sets confHelper,
 * which both depend on. Callers chain to() and subject(), then build(), then start(). build copies
 * the current fields into the intent, so changes made after it need another build.
 */
package co.tallato.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build

import androidx.core.content.ContextCompat

import co.tallato.CustomerMobileApp
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.config.Organization

import java.util.Calendar

import javax.inject.Inject

class EmailIntentBuilder(val context: Context) {

    /**
     * Null until build() runs; start() returns false while it is null.
     */
    private var emailIntent: Intent? = null

    private var recipient: String = ""
    private var subjectLine: String = ""
    private var bodyText: String = ""

    @Inject
    lateinit var confHelper: ConfHelper

    init {
        // Must run before the defaults are computed, because currentDate and defaultBody read
        // confHelper.
        CustomerMobileApp.Companion.component.inject(this)
        subjectLine = defaultSubject()
        bodyText = defaultBody()
    }

    private fun currentDate(): String {
        return confHelper.dateDisplayFormat.format(Calendar.getInstance().time)
    }

    private fun defaultBody(): String {
        val defaultText = StringBuilder()
        // Leading blank lines leave room for the user to type above the details block.
        defaultText.append("\n")
        defaultText.appendln()
        if (TallatoSDK.isLoggedIn()) {
            // Name and email are added only when the user is logged in and user info is non-null.
            TallatoSDK.SDKUtility.getUserInfo()?.let { user ->
                defaultText.append(user.firstName + " " + user.lastName)
                        .appendln()
                defaultText.append(user.email).appendln()
            }
        }
        val organization: Organization? = confHelper.organization
        defaultText.append("App Name: " + organization?.displayName).appendln()
        defaultText.append("App Version : 4.97.0 1129").appendln()
        defaultText.append("OS Version : ${Build.VERSION.RELEASE}")
        return defaultText.toString()
    }

    private fun defaultSubject(): String {
        return "App " + " Help (Android, ${currentDate()})"
    }

    fun build(): EmailIntentBuilder {
        emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            type = "plain/text"
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            putExtra(Intent.EXTRA_SUBJECT, subjectLine)
            putExtra(Intent.EXTRA_TEXT, bodyText)
        }
        return this
    }

    fun start(): Boolean {
        // Returns false when build() was never called.
        emailIntent ?: return false
        try {
            emailIntent?.let {
                // Starting an activity from a Context that is not an Activity requires this flag.
                it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                ContextCompat.startActivity(context, it, null)
            }
        } catch (e: Exception) {
            return false
        }
        return true
    }

    fun subject(subject: String): EmailIntentBuilder {
        // Replaces the default subject entirely and appends the current date after a hyphen.
        subjectLine = "$subject- ${currentDate()}"
        return this
    }

    fun to(to: String): EmailIntentBuilder {
        recipient = to
        return this
    }
}
