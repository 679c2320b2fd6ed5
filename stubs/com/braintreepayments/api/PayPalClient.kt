// Stand-in for the Braintree v4 PayPal client (not served here). The PayPal flow gives back
// approvedNonce, which a test sets; while it is null the rider cancels the flow.
package com.braintreepayments.api

import androidx.fragment.app.FragmentActivity

class PayPalClient(private val braintreeClient: BraintreeClient) {

    /** Starts the flow; its result comes with the next deliverBrowserSwitchResult. */
    fun tokenizePayPalAccount(activity: FragmentActivity, payPalRequest: PayPalVaultRequest, callback: PayPalFlowStartedCallback) {
        braintreeClient.pendingResult = BrowserSwitchResult(BROWSER_SWITCH_REQUEST_CODE, approvedNonce)
        callback.onResult(null)
    }

    fun onBrowserSwitchResult(browserSwitchResult: BrowserSwitchResult, callback: PayPalBrowserSwitchResultCallback) {
        val nonce = browserSwitchResult.nonce
        if (nonce != null) callback.onResult(PayPalAccountNonce(nonce), null)
        else callback.onResult(null, UserCanceledException("User canceled PayPal."))
    }

    companion object {
        private const val BROWSER_SWITCH_REQUEST_CODE = 13591

        /** The nonce of the account the rider approves in the PayPal flow; null: the rider cancels. */
        @JvmStatic
        @Volatile
        var approvedNonce: String? = null
    }
}

fun interface PayPalFlowStartedCallback {
    fun onResult(error: Exception?)
}

fun interface PayPalBrowserSwitchResultCallback {
    fun onResult(payPalAccountNonce: PayPalAccountNonce?, error: Exception?)
}
