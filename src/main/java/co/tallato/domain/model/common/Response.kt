package co.tallato.domain.model.common

import com.google.gson.annotations.SerializedName

/**
 * The server's envelope as the coroutine calls return it, with the data typed.
 */
class Response<out T>(
    @SerializedName("errors") private val errorList: List<BMError>? = null,
    @SerializedName("server_time") val serverTime: String? = null,
    @SerializedName("data") val data: T? = null
) {
    val errors: List<BMError>
        get() = errorList ?: emptyList()
}
