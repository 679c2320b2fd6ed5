package co.tallato.sdk.model.payment_methods

import co.tallato.sdk.Helpers.PaymentMethod

import kotlinx.parcelize.Parcelize

/**
 * Paying with Google Pay; the store's Google Pay button checks out with it.
 */
@Parcelize
class GooglePay : PaymentMethod
