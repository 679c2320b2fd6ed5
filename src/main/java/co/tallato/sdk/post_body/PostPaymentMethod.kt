package co.tallato.sdk.post_body

import com.google.gson.annotations.SerializedName

/**
 * The body sent to add a payment card.
 */
data class PostPaymentMethod(

    /** Digits only, without separators. */
    @SerializedName("card_number")
    val cardNumber: String,

    /** Two digits, for example "07". */
    @SerializedName("expiration_month")
    val expirationMonth: String,

    /** Four digits, for example "2027". */
    @SerializedName("expiration_year")
    val expirationYear: String,

    @SerializedName("nickname")
    val nickname: String? = null,

    @SerializedName("cvv")
    val cvv: String? = null,

    @SerializedName("zip_code")
    val zipCode: String? = null,

    /** The billing street address. */
    @SerializedName("address")
    val address: String? = null,

    /** The cardholder's details, asked for when the configuration requires them. */
    @SerializedName("first_name")
    val firstName: String? = null,

    @SerializedName("last_name")
    val lastName: String? = null,

    @SerializedName("city")
    val city: String? = null,

    @SerializedName("country_code")
    val countryCode: String? = null,

    @SerializedName("state")
    val state: String? = null,

    @SerializedName("email")
    val email: String? = null,

    /** Whether the card is a commuter benefits card. */
    @SerializedName("is_commuter_benefits")
    val isCommuterBenefits: Boolean? = null

)
