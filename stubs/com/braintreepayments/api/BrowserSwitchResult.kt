// Stand-in for the browser switch's result (Braintree v4, not served here).
package com.braintreepayments.api

class BrowserSwitchResult internal constructor(val requestCode: Int, internal val nonce: String?)
