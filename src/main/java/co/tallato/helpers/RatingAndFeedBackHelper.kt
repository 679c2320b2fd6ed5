/*
 * Tracks app sessions and rating pop-ups in one JSON entry in SharedPreferences, and decides when
 * to show a rating dialog. checkAndUpdateTheCount counts sessions within a reset window and starts
 * a new window once it has passed. checkDisplayRequired compares that state with the
 * organization's rating configuration. showRatingPopUP records the showing, then opens a
 * three-button dialog. Every method reads the stored object afresh, changes it and writes it back,
 * so no state is held between calls.
 */
package co.tallato.helpers

import android.content.Context
import android.content.Intent
import android.net.Uri
import co.tallato.CustomerMobileApp
import co.tallato.sdk.Api.ApiUtility
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.TallatoSDK.SDKUtility
import co.tallato.sdk.model.common.AppRatingAndFeedBack
import com.afollestad.materialdialogs.MaterialDialog
import java.util.Calendar
import java.util.GregorianCalendar
import javax.inject.Inject
import org.octa.tallato.R

class RatingAndFeedBackHelper(internal val context: Context) {

    /**
     * Key of the single SharedPreferences entry that holds the serialized AppRatingAndFeedBack.
     */
    private val preferenceKey = "ratingPopUp"

    @Inject
    lateinit var confHelper: ConfHelper

    init {
        // Injection fills confHelper; showRatingPopUP reads it, so it must run before any dialog
        // is built.
        CustomerMobileApp.component.inject(this)
    }

    //Add minutes to the existing calendar
    private fun getTheDate(date: Calendar?, time: Int?): Calendar? {
        // Mutates the passed calendar in place and returns that same instance; a null time adds 0
        // minutes. Example: 10:00 with time 90 becomes 11:30.
        date?.add(Calendar.MINUTE, time ?: 0)
        return date
    }

    //Function to check and update the count of the session according to the reset time
    fun checkAndUpdateTheCount() {
        // Each call counts as one session. Start 10:00 with reset 60: a call at 10:30 raises
        // sessions, and a call at 11:00 starts a new window.
        val appRatingFeedback = getAppRatingFeedback()

        //Get the Calendar from Session Started date
        val startDateCalendar = ApiUtility.getCalendarFromS(appRatingFeedback.startDate)

        // Read once, so both branches compare against the same moment.
        val current = Calendar.getInstance()

        //Get the Saved Reset Minutes from the Conf
        val saverResetMinute = SDKUtility.getConf().organization.appRatingConfiguration?.resetTheCountMinutes

        //Get the Session started Calendar added with saved Reset time
        val timeAdded = getTheDate(startDateCalendar, saverResetMinute)

        //If Session Started Date Not exists or Initial start
        if (appRatingFeedback.startDate?.isEmpty() != false) {
            // Reached when startDate is null or empty; `?.isEmpty() != false` is true in both
            // cases. The window opens with this session counted as 1.
            appRatingFeedback.noOfPopUpShown = 0
            appRatingFeedback.sessions = 1
            appRatingFeedback.startDate = ApiUtility.getSFromCalendar(GregorianCalendar())
            appRatingFeedback.popUpLastShownDate = ""
            setAppRatingFeedback(appRatingFeedback)
        } else {
            //Compare the current date and Saved perspective Reset Date
            when {
                // getTheDate returns null only when the parsed start calendar is null, so an
                // unparsable start date just keeps counting sessions.
                timeAdded == null -> {
                    appRatingFeedback.sessions = appRatingFeedback.sessions + 1
                    setAppRatingFeedback(appRatingFeedback)
                }
                // Still inside the reset window, so the session count grows.
                current < timeAdded -> {
                    appRatingFeedback.sessions = appRatingFeedback.sessions + 1
                    setAppRatingFeedback(appRatingFeedback)
                }
                else -> {
                    // The window has elapsed (current is at or after start plus reset minutes), so
                    // the state resets just as on the first run.
                    appRatingFeedback.noOfPopUpShown = 0
                    appRatingFeedback.sessions = 1
                    appRatingFeedback.startDate = ApiUtility.getSFromCalendar(GregorianCalendar())
                    appRatingFeedback.popUpLastShownDate = ""
                    setAppRatingFeedback(appRatingFeedback)
                }
            }
        }
    }

    //Check whether to show Rating PopUp
    fun checkDisplayRequired(): Boolean? {
        // Times the next pop-up from the last showing, or from the window start if none has been
        // shown since the last reset.
        val appRatingFeedback = getAppRatingFeedback()
        val startDateCalendar: Calendar? = if (appRatingFeedback.popUpLastShownDate!!.isEmpty())
            ApiUtility.getCalendarFromS(appRatingFeedback.startDate)
        else
            ApiUtility.getCalendarFromS(appRatingFeedback.popUpLastShownDate)
        val timeAdded =
                getTheDate(startDateCalendar, SDKUtility.getConf().organization.appRatingConfiguration?.delayForEachPopUpMinutes)
        // Elvis binds tighter than the comparisons, so a missing config makes each limit 0. The
        // shown-count check uses <, so noOfPopUps 2 passes only at counts 0 and 1. Example:
        // last shown 09:00 with delay 1440 becomes eligible from 09:00 the next day.
        return appRatingFeedback.sessions >= SDKUtility.getConf().organization.appRatingConfiguration?.sessions ?: 0 &&
                timeAdded != null && Calendar.getInstance() >= timeAdded && appRatingFeedback.noOfPopUpShown < SDKUtility.getConf().organization.appRatingConfiguration?.noOfPopUps ?: 0
    }

    /**
     * Returns a new object on every call, built from the stored JSON or as defaults when the entry
     * is missing or empty; changes persist only through setAppRatingFeedback.
     */
    fun getAppRatingFeedback(): AppRatingAndFeedBack {
        val appPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
        val appRatingAndFeedBackString = appPref.getString(preferenceKey, "")
        return if (appRatingAndFeedBackString != null && appRatingAndFeedBackString.isNotEmpty())
            TallatoSDK.getGson().fromJson(appRatingAndFeedBackString, AppRatingAndFeedBack::class.java)
        else
            AppRatingAndFeedBack()
    }

    /**
     * Replaces the whole entry with the serialized object; apply() writes to disk asynchronously.
     */
    fun setAppRatingFeedback(value: AppRatingAndFeedBack) {
        val appPref = context.getSharedPreferences("SHARED_PREFS", Context.MODE_PRIVATE)
        appPref.edit().putString(preferenceKey, TallatoSDK.getGson().toJson(value)).apply()
    }

    fun showRatingPopUP() {
        val ratingAndFeedBackCache = getAppRatingFeedback()
        // Recorded before the dialog opens, so any button or dismissal still counts toward
        // noOfPopUps and restarts the delay.
        ratingAndFeedBackCache.noOfPopUpShown = ratingAndFeedBackCache.noOfPopUpShown + 1
        ratingAndFeedBackCache.popUpLastShownDate = ApiUtility.getSFromCalendar(GregorianCalendar())
        setAppRatingFeedback(ratingAndFeedBackCache)
        MaterialDialog.Builder(context)
                .title(context.getString(R.string.rating_pop_up_title) + ' ' + confHelper.organization?.displayName)
                .content(context.getString(R.string.rating_pop_up_content) + ' ' + confHelper.organization?.displayName + context.getString(R.string.rating_pop_up_content_remaining))
                .positiveText(context.getString(R.string.rating_pop_up_yes_button) + ' ' + confHelper.organization?.displayName)
                .negativeText(context.getString(R.string.rating_pop_up_feed_back_button))
                .neutralText(context.getString(R.string.rating_pop_up_no_thanks_button))
                .positiveColor(confHelper.getDataThemeAccentColor())
                .negativeColor(confHelper.getDataThemeAccentColor())
                .neutralColor(confHelper.getDataThemeAccentColor())
                .callback(object : MaterialDialog.ButtonCallback() {
                    override fun onPositive(dialog: MaterialDialog) {
                        super.onPositive(dialog)
                        val intent = Intent(Intent.ACTION_VIEW)
                        // Opens whatever app handles ACTION_VIEW for the configured store link.
                        intent.data = Uri.parse(confHelper.organization?.appRatingConfiguration?.playStoreLink)
                        context.startActivity(intent)
                        dialog.dismiss()
                    }

                    override fun onNegative(dialog: MaterialDialog) {
                        super.onNegative(dialog)
                        // Falls back to the feed_back_email string resource when the configuration
                        // gives no address.
                        EmailIntentBuilder(context).to(confHelper.organization?.appRatingConfiguration?.feedBackEmail
                                ?: context.getString(R.string.feed_back_email)).subject(context.getString(R.string.feed_back_email_subject)).build().start()
                        dialog.dismiss()
                    }

                    override fun onNeutral(dialog: MaterialDialog) {
                        super.onNeutral(dialog)
                        dialog.dismiss()
                    }
                }).show()
    }

}
