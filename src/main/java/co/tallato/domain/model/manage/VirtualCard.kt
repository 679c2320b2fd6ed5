package co.tallato.domain.model.manage

import com.google.gson.annotations.SerializedName

/**
 * A virtual card to create: its rider category and nickname.
 */
data class VirtualCard(

    @SerializedName("fare_media_id")
    val fareMediaId: String?,

    @SerializedName("nickname")
    val nickname: String
)
