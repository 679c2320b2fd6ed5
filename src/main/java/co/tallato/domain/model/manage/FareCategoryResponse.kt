package co.tallato.domain.model.manage

import co.tallato.domain.model.fare_medium.FareCategory

import com.google.gson.annotations.SerializedName

/**
 * The rider categories a new virtual card can have.
 */
data class FareCategoryResponse(

    @SerializedName("fare_categories")
    val fareCategories: List<FareCategory> = emptyList()
)
