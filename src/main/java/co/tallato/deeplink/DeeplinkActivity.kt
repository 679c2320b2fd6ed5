/*
 * Receives incoming links and forwards the user to the matching screen. `onCreate` first loads
 * `conf.json` from assets and checks whether the link URI contains the organization's configured
 * deeplink path; if it does, the link goes straight to UseTicketsActivity. Any other link is
 * resolved through Firebase Dynamic Links, whose link path chooses the destination activity.
 * `onNewIntent` repeats only the Dynamic Links step, on the newly delivered intent.
 */
package co.tallato.deeplink

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import co.tallato.authentication.AuthenticationActivity
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.rewards.RewardsActivity
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.config.Conf
import co.tallato.sdk.model.config.NativeV3Configuration
import co.tallato.sdk.serializers.NativeV3ConfigSerializer
import co.tallato.settings.SettingsActivity
import co.tallato.use_tickets.UseTicketsActivity

import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder

import java.io.IOException

import timber.log.Timber

class DeeplinkActivity : AppCompatActivity() {

    /**
     * Filled lazily by `loadConf`, so the asset is parsed once per activity instance.
     */
    private var conf: Conf? = null
    private val confFileName = "conf.json"

    /**
     * Private helper method to process the deep link and redirect intent
     */
    private fun handleDeepLink() {
        // Resolves the link asynchronously, and the listeners are bound to this activity's
        // lifecycle. It reads the activity's current intent, which is why `onNewIntent` replaces
        // that intent first.
        FirebaseDynamicLinks.getInstance()
            .getDynamicLink(intent)
            .addOnSuccessListener(this) { pendingDynamicLinkData ->
                // Get deep link from result (may be null if no link is found)
                pendingDynamicLinkData?.link?.let {
                    // Routing example: "/applink/rewards" opens RewardsActivity, while any path
                    // not listed opens BuyTicketsActivity.
                    val goToActivity = when (it.path) {
                        "/app" -> Intent(this, UseTicketsActivity::class.java)
                        "/applink/credit" -> Intent(this, UseTicketsActivity::class.java).apply {
                            putExtra("origin", "use_tickets")
                        }
                        "/applink/rewards" -> Intent(this, RewardsActivity::class.java)
                        "/elerts-report" -> {
                            // A user who is not logged in is sent to AuthenticationActivity,
                            // carrying the origin and destination extras instead of the settings
                            // option.
                            if (TallatoSDK.isLoggedIn()) {
                                Intent(this, SettingsActivity::class.java).apply {
                                    putExtra("navigationToOption", "elerts_report")
                                }
                            } else {
                                Intent(this, AuthenticationActivity::class.java).apply {
                                    putExtra("origin", "deeplink")
                                    putExtra("destination", "elerts_report")
                                }
                            }
                        }
                        else -> Intent(this, BuyTicketsActivity::class.java)
                    }
                    // Every destination receives the full link text under "deepLinkUrl".
                    goToActivity.putExtra("deepLinkUrl", it.toString())
                    startActivity(goToActivity)
                    finish()
                }
            }
            .addOnFailureListener(this) { e -> Timber.w("getDynamicLink:onFailure: $e") }
    }

    /**
     * Read data from the conf file
     * @param fileName name of the file conf
     */
    private fun readAssetFile(fileName: String): String? {
        // Returns null if the asset cannot be opened or read.
        return try {
            val inputStream = resources.assets.open(fileName)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, charset("UTF-8"))
        } catch (ex: IOException) {
            ex.printStackTrace()
            null
        }
    }

    /**
     * read JSON file then fill to a Conf data model
     * @return the configuration data
     */
    fun loadConf(): Conf? {
        if (conf == null) {
            // The JSON uses snake_case keys and dates with milliseconds, and NativeV3Configuration
            // is read by its own serializer.
            val builder = GsonBuilder().apply {
                setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
                registerTypeHierarchyAdapter(
                    NativeV3Configuration::class.java,
                    NativeV3ConfigSerializer()
                )
            }
            // If the asset could not be read, the JSON text is null and `conf` stays null, which
            // makes the `!!` chain in `onCreate` throw.
            conf = builder.create().fromJson(readAssetFile(confFileName), Conf::class.java)
        }
        return conf
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val deepLinkUrl = intent.data
        this.conf = loadConf()
        // The configuration must contain an organization and a deeplink configuration; either
        // being null throws here.
        val deeplinkPath = conf!!.organization!!.deeplinkConfiguration!!.path.toString()

        // A plain substring test against the whole URI. When the intent has no data, the text
        // compared is "null".
        if (deepLinkUrl.toString().contains(deeplinkPath)) {
            // Replaces the activity's intent so the extras are put on the new intent before it is
            // started.
            setIntent(Intent(this, UseTicketsActivity::class.java))
            intent.putExtra("origin", "use_tickets")
            intent.putExtra("deepLinkUrl", deepLinkUrl.toString())
            startActivity(intent)
            finish()
        } else {
            handleDeepLink()
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        if (intent != null) {
            // The new intent must be set before `handleDeepLink`, because that method reads
            // `intent`. This path skips the configured-path check.
            setIntent(intent)
            handleDeepLink()
        }
    }

}
