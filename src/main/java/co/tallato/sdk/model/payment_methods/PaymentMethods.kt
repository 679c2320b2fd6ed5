package co.tallato.sdk.model.payment_methods

/**
 * The user's saved payment methods. No caller reads its fields yet.
 */
class PaymentMethods
