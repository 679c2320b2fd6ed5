package co.tallato.domain.model.common

import com.google.gson.annotations.SerializedName

/**
 * The envelope of a call whose data is always there when it has no errors.
 */
class ApiResponse<T>(
    @SerializedName("errors") private val errorList: List<BMError>?,
    @SerializedName("data") val data: T
) {
    val errors: List<BMError>
        get() = errorList ?: emptyList()
}
