package co.tallato.helpers.glide

/**
 * A payment mark for Glide to draw (PaymentMarkerTypeImageLoader), by its card type, for example
 * "Visa".
 */
data class PaymentMarkerTypeImage(val paymentMarkerType: String?)
