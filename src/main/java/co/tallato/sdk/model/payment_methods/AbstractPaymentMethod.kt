package co.tallato.sdk.model.payment_methods

import co.tallato.sdk.Helpers.PaymentMethod

/**
 * Base of the saved payment methods. A default method is listed first.
 */
abstract class AbstractPaymentMethod : PaymentMethod {

    /** Whether the user chose this method as the default one; null counts as not. */
    abstract val default: Boolean?
}
