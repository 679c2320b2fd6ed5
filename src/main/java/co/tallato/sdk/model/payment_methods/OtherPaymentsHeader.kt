package co.tallato.sdk.model.payment_methods

import co.tallato.sdk.Helpers.PaymentMethod

import kotlinx.parcelize.Parcelize

/**
 * Not a way to pay: the heading row the payments list puts before the other kinds of payment.
 */
@Parcelize
class OtherPaymentsHeader : PaymentMethod
