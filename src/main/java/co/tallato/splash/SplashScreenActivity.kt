/*
 * Runs once at app launch: it installs the splash screen, injects dependencies, records the launch
 * with the tutorial manager and the rating helper, and reports accessibility and locale settings
 * to analytics. It then completes any pending logout, opens UseTicketsActivity and finishes
 * itself, so the splash never stays on the back stack.
 */
package co.tallato.splash

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.accessibility.AccessibilityManager

import androidx.core.splashscreen.SplashScreen.Companion.installSplashScreen

import co.tallato.AssetParser
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseActivity
import co.tallato.helpers.RatingAndFeedBackHelper
import co.tallato.helpers.RxUtils
import co.tallato.sdk.TallatoSDK
import co.tallato.tutorial.TutorialManager
import co.tallato.use_tickets.UseTicketsActivity

import java.util.Locale
import javax.inject.Inject

class SplashScreenActivity : BaseActivity() {

    @Inject
    lateinit var assetParser: AssetParser

    @Inject
    lateinit var tutorialManager: TutorialManager

    @Inject
    lateinit var rxUtils: RxUtils

    /**
     * Reports three values: 1 when accessibility or touch exploration is on, else 0; the font
     * scale as a Double, e.g. 1.3 for enlarged text; and the display name of the first configured
     * locale, or of the default locale below API 24. If the locale lookup throws, the language
     * stays empty and the report is still sent.
     */
    private fun startAnalytics() {
        val config = resources.configuration
        val am = getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager

        val voiceAccessibilityState =
            if (am.isEnabled || am.isTouchExplorationEnabled) 1 else 0 // 1 means enabled
        val fontScale = config.fontScale.toDouble()
        var localeLanguage = ""

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                localeLanguage = config.locales[0].displayLanguage
            } else {
                localeLanguage = Locale.getDefault().displayLanguage
            }
        } catch (ignored: Exception) {
        }

        analyticsPlatformAdapter.accessibilityState(
            voiceAccessibilityState,
            fontScale,
            localeLanguage
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AndroidX splash screen API must be installed before super.onCreate.
        installSplashScreen()
        super.onCreate(savedInstanceState)
        // Injection fills the lateinit fields above, so they must not be read before this line.
        CustomerMobileApp.component.inject(this)
        tutorialManager.appLaunched()
        // Each launch counts a session; the home shows the rating popup once the counts are reached.
        RatingAndFeedBackHelper(this).run {
            checkAndUpdateTheCount()
            // checkDisplayRequired may yield null, and comparing with true turns that into false.
            CustomerMobileApp.setRatingPopUpRequired(checkDisplayRequired() == true)
        }

        startAnalytics()

        // A logout requested earlier is carried out here, before the home activity is started.
        if (TallatoSDK.isAwaitingLogout(applicationContext)) {
            TallatoSDK.logout(applicationContext)
        }

        // Start home activity and exit.
        startActivity(Intent(this, UseTicketsActivity::class.java))
        finish()
    }

}
