package co.tallato.sdk

import com.google.gson.annotations.SerializedName

/**
 * A list of passes as a passes call answers it.
 */
class Passes(
    @SerializedName("passes") val passes: List<Pass>?
)
