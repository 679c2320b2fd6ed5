package co.tallato.helpers.glide

/**
 * A payment card's art for Glide to draw (CardTypeImageLoader), by its card type, for example
 * "Visa".
 */
data class CardTypeImage(val cardType: String?)
