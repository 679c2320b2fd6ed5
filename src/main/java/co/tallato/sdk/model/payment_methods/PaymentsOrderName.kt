package co.tallato.sdk.model.payment_methods

/**
 * The payment kinds as the configuration's payments order names them.
 */
@Suppress("EnumEntryName")
enum class PaymentsOrderName {
    card, paypal, googlepay, dotpay, ideal, paynearme, wallet, incomm, stripe
}
