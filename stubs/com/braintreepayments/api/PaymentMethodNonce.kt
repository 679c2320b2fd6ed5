// Stand-in for the Braintree v4 nonces (not served here).
package com.braintreepayments.api

open class PaymentMethodNonce(val string: String)

class PayPalAccountNonce(string: String) : PaymentMethodNonce(string)

class PayPalVaultRequest

class UserCanceledException(message: String) : Exception(message)
