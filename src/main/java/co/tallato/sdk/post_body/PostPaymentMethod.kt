package co.tallato.sdk.post_body

/**
 * The body sent to add a payment method. No caller fills its fields yet.
 */
class PostPaymentMethod
