package co.tallato.sdk.model.payment_methods

import co.tallato.sdk.Helpers.PaymentMethod

import kotlinx.parcelize.Parcelize

/**
 * Paying by iDEAL bank transfer.
 */
@Parcelize
class Ideal : PaymentMethod
