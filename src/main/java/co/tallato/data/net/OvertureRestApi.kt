/*
 * Declares the app server calls that return RxJava 1 Observables: vouchers, pass activation and
 * listing, fare media, store filter results, payment methods and wallet load settings. Retrofit
 * builds the implementation from these annotations. Calls typed Observable<Response<BMResponse>>
 * keep the HTTP status, so OvertureRestApiStore's transformer can read the error body of a failed
 * status. Calls typed Observable<ResponseBody> hand the raw body to the caller to parse.
 */
package co.tallato.data.net

import co.tallato.domain.model.common.ApiResponse
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.store.filter.Filter
import co.tallato.sdk.post_body.PostPassActivation
import co.tallato.sdk.post_body.PostPaymentMethod
import co.tallato.sdk.post_body.PostSearch
import co.tallato.sdk.post_body.PutDefaultPaymentMethod
import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import rx.Observable

/**
 * The app server's RxJava calls.
 */
interface OvertureRestApi {

    /**
     * The map's string pairs are sent as the request body.
     */
    @POST("v1/vouchers")
    fun postVoucherCode(@Body params: Map<String, String>): Observable<BMResponse>

    /**
     * Returns the raw body, so the caller parses the activation result itself.
     */
    @POST("v1/passes/{pass_uuid}/activate")
    fun deepLinkPassActivation(@Path("pass_uuid") passUuid: String,
                               @Body postPassActivation: PostPassActivation): Observable<ResponseBody>

    /**
     * Wrapped in Response so a failed status still yields a readable envelope.
     */
    @GET("v1/fare_media/{fare_medium_uuid}/contents")
    fun getFareMediumContents(@Path("fare_medium_uuid") fareMediumUuid: String): Observable<Response<BMResponse>>

    /**
     * Each map entry becomes one query parameter; an empty map sends none.
     */
    @GET("v1/fare_media")
    fun getFareMedium(@QueryMap queryParameters: Map<String, String>): Observable<Response<BMResponse>>

    /**
     * Same filter body as getSignedOutResults, sent to the path without "public".
     */
    @POST("v1/store/filters/results")
    fun getSignedInResults(@Body filter: Filter): Observable<Response<BMResponse>>

    @POST("v1/public/store/filters/results")
    fun getSignedOutResults(@Body filter: Filter): Observable<Response<BMResponse>>

    @POST("v1/payment_methods/paypal")
    fun addPayPalAccount(@Body jsonBody: JsonObject): Observable<BMResponse>

    @POST("v1/payment_methods")
    fun addPaymentMethod(@Body postPaymentMethod: PostPaymentMethod): Observable<Data>

    @DELETE("v1/payment_methods/paypal/{token}")
    fun deletePayPalAccount(@Path("token") payPalToken: String): Observable<Data>

    @DELETE("v1/payment_methods/{uuid}")
    fun deletePaymentMethod(@Path("uuid") paymentMethodUUID: String): Observable<BMResponse>

    /**
     * A null organizationUUID leaves the query parameter out of the URL.
     */
    @GET("v2/payment_methods")
    fun getPaymentMethodsv2(@Query("organization_uuid") organizationUUID: String?): Observable<BMResponse>

    @GET("v1/wallets/load_money_config")
    fun getLoadMoneyToWalletConfig(@QueryMap queryMap: Map<String, String>): Observable<BMResponse>

    @PUT("v1/payment_methods/default")
    fun saveDefaultPaymentMethod(@Body putDefaultPaymentMethod: PutDefaultPaymentMethod): Observable<BMResponse>

    @GET("v1/passes")
    fun getPasses(@QueryMap queryParameters: Map<String, String>): Observable<ResponseBody>

    @POST("v1/passes/activate")
    fun activatePasses(@Body body: JsonObject): Observable<ResponseBody>

    /**
     * This Data is the SDK's type, not the domain Data imported above, hence the full name.
     */
    @POST("v1/store/search")
    fun postEntityFilter(@Body postSearch: PostSearch): Observable<ApiResponse<co.tallato.sdk.model.common.Data>>
}
