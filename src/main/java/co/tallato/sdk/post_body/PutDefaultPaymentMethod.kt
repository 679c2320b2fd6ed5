package co.tallato.sdk.post_body

/**
 * The body sent to make a payment method the default one. No caller fills its fields yet.
 */
class PutDefaultPaymentMethod
