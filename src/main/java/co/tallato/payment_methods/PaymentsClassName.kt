package co.tallato.payment_methods

/**
 * The payment-method classes by simple name, as PaymentMethodOrderComparator tells them apart.
 */
enum class PaymentsClassName {
    Card, BraintreePaypalPaymentMethod, GooglePay, DotPay, Ideal, PayNearMe, Wallet, Incomm, Stripe
}
