package co.tallato.domain.model.manage

import com.google.gson.annotations.SerializedName

/** An institution (a school) whose members ride on a U-Pass. */
data class Institution(

    @SerializedName("institution_id")
    val institutionId: String,

    @SerializedName("name")
    val name: String
)
