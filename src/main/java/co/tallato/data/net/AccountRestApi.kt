package co.tallato.data.net

import co.tallato.domain.model.common.ApiResponse
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.api_response_data.UserProfileData
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import rx.Observable

/**
 * The account server's RxJava calls.
 */
interface AccountRestApi {

    @GET("v1/users/me")
    fun getUser(): Observable<ApiResponse<UserProfileData>>

    /** Ends the session of this token ("Bearer <token>") on the server. */
    @DELETE("v1/oauth/token")
    fun logout(@Header("Authorization") authorization: String): Observable<BMResponse>
}
