package co.tallato.domain.model.manage

import co.tallato.domain.model.fare_medium.FareMedium

import com.google.gson.annotations.SerializedName

/**
 * The card a link added to the account.
 */
data class AddSmartCard(

    @SerializedName("fare_medium")
    val fareMedium: FareMedium? = null
)
