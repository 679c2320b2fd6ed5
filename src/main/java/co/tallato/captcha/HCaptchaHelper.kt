/*
 * Wraps the hCaptcha SDK so a screen can run a captcha challenge and get the result through its
 * own listener. verifyCaptcha builds a config from the site key and optional locale, attaches the
 * caller's listener to the SDK client's success, failure and open events, and then starts
 * verification. getCaptchaParams separately pairs a token with its site key in a CaptchaParams.
 */
package co.tallato.captcha

import android.app.Activity

import co.tallato.domain.model.authentication.CaptchaParams

import com.hcaptcha.sdk.HCaptcha
import com.hcaptcha.sdk.HCaptchaConfig
import com.hcaptcha.sdk.HCaptchaException
import com.hcaptcha.sdk.HCaptchaSize
import com.hcaptcha.sdk.HCaptchaTokenResponse

object HCaptchaHelper {
    interface HCaptchaListener {
        fun onFailure(captchaException: HCaptchaException)
        fun onSuccess(captchaTokenResponse: HCaptchaTokenResponse)
        fun onOpen()
    }

    /**
     * Size is fixed to NORMAL. The locale is only applied when one is given, so a null leaves the
     * builder's own locale setting in place.
     */
    private fun getConfig(siteKey: String, supportedLocale: String?): HCaptchaConfig {
        val builder = HCaptchaConfig.builder()
            .siteKey(siteKey)
            .size(HCaptchaSize.NORMAL)
        if (supportedLocale != null) {
            builder.locale(supportedLocale)
        }
        return builder.build()
    }

    fun getCaptchaParams(token: String, siteKey: String): CaptchaParams {
        return CaptchaParams(token, siteKey)
    }

    fun verifyCaptcha(
        activity: Activity,
        siteKey: String,
        supportedLocale: String?,
        hCaptchaListener: HCaptchaListener
    ): HCaptcha {
        val hCaptcha = HCaptcha.getClient(activity).setup(getConfig(siteKey, supportedLocale))
        // The listeners are registered before verifyWithHCaptcha is called, and each one only
        // forwards its event to hCaptchaListener.
        hCaptcha.addOnSuccessListener { hCaptchaTokenResponse -> hCaptchaListener.onSuccess(hCaptchaTokenResponse) }
            .addOnFailureListener { hCaptchaException -> hCaptchaListener.onFailure(hCaptchaException) }
            .addOnOpenListener { hCaptchaListener.onOpen() }
        hCaptcha.verifyWithHCaptcha()
        // The configured client is returned so the caller can keep a reference to it after
        // verification has started.
        return hCaptcha
    }
}
