// Stand-in for the hCaptcha SDK (com.hcaptcha.sdk, not served): no challenge is shown; the
// verification opens and succeeds at once with a fresh token, on the main thread, or fails with the
// error a test sets in nextError.
package com.hcaptcha.sdk

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.hcaptcha.sdk.tasks.OnFailureListener
import com.hcaptcha.sdk.tasks.OnOpenListener
import com.hcaptcha.sdk.tasks.OnSuccessListener
import java.util.UUID

class HCaptcha private constructor() {
    private var config: HCaptchaConfig? = null
    private val successListeners = mutableListOf<OnSuccessListener<HCaptchaTokenResponse>>()
    private val failureListeners = mutableListOf<OnFailureListener>()
    private val openListeners = mutableListOf<OnOpenListener>()

    fun setup(config: HCaptchaConfig): HCaptcha = apply { this.config = config }

    fun addOnSuccessListener(listener: OnSuccessListener<HCaptchaTokenResponse>): HCaptcha =
        apply { successListeners.add(listener) }

    fun addOnFailureListener(listener: OnFailureListener): HCaptcha = apply { failureListeners.add(listener) }

    fun addOnOpenListener(listener: OnOpenListener): HCaptcha = apply { openListeners.add(listener) }

    fun verifyWithHCaptcha(): HCaptcha = apply {
        Handler(Looper.getMainLooper()).post {
            openListeners.forEach { it.onOpen() }
            val error = nextError
            nextError = null
            if (error != null) {
                failureListeners.forEach { it.onFailure(HCaptchaException(error)) }
            } else {
                val response = HCaptchaTokenResponse(UUID.randomUUID().toString())
                successListeners.forEach { it.onSuccess(response) }
            }
        }
    }

    companion object {
        /** Set by a test: the error the next verification fails with. */
        @JvmStatic
        var nextError: HCaptchaError? = null

        @JvmStatic
        fun getClient(activity: Activity): HCaptcha = HCaptcha()
    }
}

class HCaptchaConfig private constructor(val siteKey: String?, val size: HCaptchaSize, val locale: String?) {

    class Builder {
        private var siteKey: String? = null
        private var size = HCaptchaSize.NORMAL
        private var locale: String? = null

        fun siteKey(siteKey: String) = apply { this.siteKey = siteKey }
        fun size(size: HCaptchaSize) = apply { this.size = size }
        fun locale(locale: String) = apply { this.locale = locale }
        fun build() = HCaptchaConfig(siteKey, size, locale)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}

enum class HCaptchaSize { NORMAL }

enum class HCaptchaError(val errorId: Int) { NETWORK_ERROR(7) }

class HCaptchaException(val hCaptchaError: HCaptchaError) : Exception(hCaptchaError.name)

class HCaptchaTokenResponse(val tokenResult: String) {
    /** Set once the token has been sent; a token is good for one verification. */
    private var used = false

    fun markUsed() {
        used = true
    }
}
