package co.tallato.data.net

import co.tallato.domain.model.common.ApiResponse
import co.tallato.domain.model.common.api_response_data.UserProfileData
import retrofit2.http.GET
import rx.Observable

/**
 * The account server's RxJava calls.
 */
interface AccountRestApi {

    @GET("v1/users/me")
    fun getUser(): Observable<ApiResponse<UserProfileData>>
}
