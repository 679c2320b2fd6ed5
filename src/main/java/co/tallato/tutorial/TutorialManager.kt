package co.tallato.tutorial

import android.content.SharedPreferences
import javax.inject.Inject

/**
 * Keeps, on the device, whether the app was launched since the pass tutorial was put off, and
 * whether the pass tutorial has been seen.
 */
class TutorialManager @Inject constructor(private val sharedPreferences: SharedPreferences) {

    fun appLaunched() = sharedPreferences.edit().putBoolean(KEY_APP_LAUNCHED, true).apply()

    /** "Show me later": the tutorial waits for the next launch. */
    fun setAppLaunchedFalse() = sharedPreferences.edit().putBoolean(KEY_APP_LAUNCHED, false).apply()

    fun setPassTutorialShown() = sharedPreferences.edit().putBoolean(KEY_PASS_TUTORIAL_SHOWN, true).apply()

    /** The pass tutorial shows after a launch until it has been seen. */
    fun isPassTutorialRequired() = sharedPreferences.getBoolean(KEY_APP_LAUNCHED, false) &&
            !sharedPreferences.getBoolean(KEY_PASS_TUTORIAL_SHOWN, false)

    private companion object {
        const val KEY_APP_LAUNCHED = "app_launched"
        const val KEY_PASS_TUTORIAL_SHOWN = "pass_tutorial_shown"
    }
}
