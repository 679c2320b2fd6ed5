// Stand-in for the Braintree v4 client (com.braintreepayments.api, not served here): it keeps the
// PayPal flow's result until the screen that started it is resumed, as the browser switch does.
package com.braintreepayments.api

import android.content.Context
import androidx.fragment.app.FragmentActivity

class BraintreeClient(context: Context, authorization: String) {

    @Volatile
    internal var pendingResult: BrowserSwitchResult? = null

    /** The PayPal flow's result once, when the rider is back from it; null otherwise. */
    fun deliverBrowserSwitchResult(activity: FragmentActivity): BrowserSwitchResult? =
        pendingResult.also { pendingResult = null }
}
