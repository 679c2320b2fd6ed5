package co.tallato.domain.model.fare_medium

/**
 * The kinds of fare a card's active fare can be, with the type string the server sends in
 * ActiveFare.type.
 */
enum class ActiveFareType(val value: String) {
    PASS_ACTIVATION("pass_activation"),
    TAP_DEDUCTION("tap_deduction"),
    FREE_RIDE("free_ride")
}
