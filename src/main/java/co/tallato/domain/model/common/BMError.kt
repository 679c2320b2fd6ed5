package co.tallato.domain.model.common

import android.os.Parcelable
import co.tallato.sdk.BMErrors
import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import kotlinx.parcelize.Parcelize
import retrofit2.HttpException
import java.io.IOException

/**
 * One error of the server's envelope ({"errors": [{"code": .., "message": ..}]}), or one the app
 * makes for a failure that never reached the server.
 */
@Parcelize
data class BMError(
    @SerializedName("code") val code: Int = 0,
    @SerializedName("message") val message: String? = null
) : Parcelable {

    override fun toString(): String = "BMError(code=$code, message=$message)"

    companion object {
        /** The app's code for a call that could not reach the server. */
        const val CONNECTION_ERROR = 107

        /**
         * Errors of an envelope or of an HTTP error body give their first error (an HTTP error
         * without one its status), a network failure CONNECTION_ERROR, anything else code 0.
         */
        @JvmStatic
        fun fromThrowable(throwable: Throwable): BMError = when (throwable) {
            is BMErrors -> throwable.errors.firstOrNull() ?: BMError(0, throwable.message)
            is HttpException -> fromEnvelope(throwable.response()?.errorBody()?.string())
                ?: BMError(throwable.code(), throwable.message())
            is IOException -> BMError(CONNECTION_ERROR, throwable.message)
            else -> BMError(0, throwable.message)
        }

        private fun fromEnvelope(body: String?): BMError? = try {
            Gson().fromJson(body, BMResponse::class.java)?.errors?.firstOrNull()
        } catch (e: RuntimeException) {
            null
        }
    }
}
