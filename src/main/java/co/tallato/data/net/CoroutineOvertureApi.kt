package co.tallato.data.net

import co.tallato.domain.interactor.fare_medium.TransferBalanceRequestData
import co.tallato.domain.interactor.userphoto.UserPhotoResponse
import co.tallato.domain.model.agency.Agency
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.model.autoload.DeleteAutoload
import co.tallato.domain.model.autoload.PostAutoload
import co.tallato.domain.model.autoload.WalletCalendarAutoload
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.LoadConfig
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.credit_pass.CreditPassRequest
import co.tallato.domain.model.fare_medium.TransactionsResponse
import co.tallato.domain.model.fare_medium.TransferPassRequestData
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import co.tallato.domain.model.incomm.IncommStoreListResponse
import co.tallato.domain.model.fare_capping.FareCapping
import co.tallato.domain.model.init_fare_capping.InitFareCappingData
import co.tallato.domain.model.manage.AddSmartCard
import co.tallato.domain.model.manage.FareCategoryResponse
import co.tallato.domain.model.manage.Institution
import co.tallato.domain.model.manage.LinkExistingCard
import co.tallato.domain.model.manage.UPassEligibility
import co.tallato.domain.model.manage.VirtualCard
import co.tallato.domain.model.notification.NotificationResponse
import co.tallato.domain.model.notificationSettings.NotificationSettingTypes
import co.tallato.domain.model.notificationSettings.NotificationSettingsResponse
import co.tallato.domain.model.payments.CreateWalletAutoload
import co.tallato.domain.model.store.filter.SearchResponseData
import co.tallato.domain.model.ticket_storage.TransferPassResponse
import co.tallato.domain.model.unattached_pass.AttachPassRequest
import co.tallato.domain.model.unattached_pass.AttachPassResponse
import co.tallato.domain.model.unattached_pass.UnAttachPassResponse
import co.tallato.domain.model.userphoto.UserPhoto
import co.tallato.domain.model.voucher_redeem.VoucherRedeemRequest
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.sdk.model.rest.response.AcceptedPaymentsResponse
import co.tallato.sdk.model.rest.response.PayPalClientToken
import co.tallato.sdk.model.rest.response.OrderResponse
import co.tallato.sdk.post_body.PostOrder
import co.tallato.sdk.post_body.PostOrderPayment
import co.tallato.sdk.post_body.PostPaymentMethod
import co.tallato.sdk.post_body.PostSearch
import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Streaming

/**
 * The app server's calls made from coroutines.
 */
interface CoroutineOvertureApi {

    @GET("v1/fare_media/virtual")
    fun getAllVirtualCardsAsync(): Deferred<BMResponse>

    @GET("v1/autoload/config")
    suspend fun getAutoLoadConfig(): Response<LoadConfig>

    @GET("v1/fare_media/{fare_media_id}/autoload")
    suspend fun getAutoload(@Path("fare_media_id") fareMediaId: String): Response<Autoload>

    @POST("v1/fare_media/autoload")
    suspend fun saveAutoload(@Body postAutoload: PostAutoload): Response<Autoload>

    @PUT("v1/fare_media/autoload")
    suspend fun updateAutoload(@Body postAutoload: PostAutoload): Response<Autoload>

    @DELETE("v1/fare_media/{fare_media_id}/autoload")
    suspend fun deleteAutoload(@Path("fare_media_id") fareMediaId: String): Response<DeleteAutoload>

    @DELETE("v1/fare_media/{fare_medium_uuid}")
    suspend fun removeFareMedia(@Path("fare_medium_uuid") fareMediumUuid: String): Response<Any>

    @POST("v1/fare_media/transfer_balance")
    suspend fun transferBalance(@Body transferBalanceRequestData: TransferBalanceRequestData): Response<Unit>

    @POST("v1/fare_media/{fare_medium_uuid}/transfer_pass")
    suspend fun transferPass(@Path("fare_medium_uuid") fromFareMediumId: String,
                             @Body transferPassRequestData: TransferPassRequestData): Response<Unit>

    @POST("v1/fare_media/{fare_medium_uuid}/transfer")
    fun transferVirtualCardAsync(@Path("fare_medium_uuid") fareMediumId: String, @Body body: Unit): Deferred<BMResponse>

    @PUT("v1/fare_media/state")
    suspend fun updateFareMediaState(@Body params: Map<String, String>): Response<Any>

    @POST("v1/store/filters")
    suspend fun getProductFilters(@Body postSearch: PostSearch?): Response<SearchResponseData>

    @POST("v1/store/filters")
    suspend fun getProductFilters(@Body postSearch: PostSearch?,
                                  @QueryMap queryMap: Map<String, String>): Response<SearchResponseData>

    @POST("v2/payment_methods")
    fun addV2PaymentMethodAsync(@Body postPaymentMethod: PostPaymentMethod): Deferred<BMResponse>

    @POST("v1/wallets")
    fun createWalletAsync(@Body wallet: Wallet): Deferred<BMResponse>

    @GET("v2/payment_methods")
    fun getPaymentMethodsAsync(): Deferred<BMResponse>

    @DELETE("v1/wallets/{wallet_uuid}/autoload")
    suspend fun deleteAutoloadForWallet(@Path("wallet_uuid") walletUuid: String): Response<DeleteAutoload>

    @GET("v1/payment_methods/accepted")
    suspend fun getAcceptedPaymentMethods(@Query("organization_uuid") organizationUUID: String?): Response<AcceptedPaymentsResponse>

    @GET("v1/payment_methods/paypal/client_token")
    suspend fun getPayPalClientToken(): Response<PayPalClientToken>

    @GET("v1/wallets/{wallet_uuid}/autoload")
    suspend fun getAutoloadForWallet(@Path("wallet_uuid") walletUuid: String): Response<WalletCalendarAutoload>

    @GET("v1/incomm/orders/{order_uuid}/barcode")
    suspend fun getIncommBarcodeDetails(@Path("order_uuid") orderUuid: String?): Response<IncommBarcodeDetail>

    @GET("v1/incomm/retailers")
    suspend fun getRetailerWithAddress(@Query("address") address: String?,
                                       @Query("radius") milesRadius: Double,
                                       @Query("order_uuid") orderUUID: String?): Response<IncommStoreListResponse>

    @GET("v1/incomm/retailers")
    suspend fun getRetailerWithLocation(@Query("latitude") latitude: Double,
                                        @Query("longitude") longitude: Double,
                                        @Query("radius") milesRadius: Double,
                                        @Query("order_uuid") orderUUID: String?): Response<IncommStoreListResponse>

    @POST("v1/wallets/autoload")
    suspend fun setAutoloadForWallet(@Body createWalletAutoload: CreateWalletAutoload): Response<Autoload>

    @PUT("v1/wallets/autoload")
    suspend fun updateAutoloadForWallet(@Body createWalletAutoload: CreateWalletAutoload): Response<Autoload>

    @GET("v1/notifications")
    suspend fun getNotifications(): Response<NotificationResponse>

    @GET("v1/users/me/photo")
    suspend fun getUserPhoto(): Response<UserPhotoResponse>

    @POST("v1/users/me/photo")
    suspend fun setUserPhoto(@Body userPhoto: UserPhoto): Response<UserPhotoResponse>

    /** The organization's notification settings in their groups, each with whether the user allows it. */
    @GET("v1/users/me/notification_settings")
    suspend fun getNotificationSettings(): Response<NotificationSettingsResponse>

    /** Saves the allow of the user's notification setting of this name. */
    @PUT("v1/users/me/notification_settings")
    suspend fun updateNotificationPermissions(@Body notificationSettingTypes: NotificationSettingTypes): Response<BMResponse>

    /** Sends the app support form (email_address, message) to the organization's support. */
    @POST("v1/app_support")
    suspend fun sendAppSupportEmail(@Body params: Map<String, String>): Response<BMResponse>

    @POST("v1/passes/{pass_uuid}/transfer")
    suspend fun transferPassTo(@Path("pass_uuid") passUuid: String,
                               @Body params: Map<String, String>): Response<TransferPassResponse>

    @POST("v1/passes/{pass_uuid}/transfer")
    fun transferPassToAsync(@Path("pass_uuid") passUuid: String, @Body params: Map<String, String>): Deferred<BMResponse>

    @POST("v1/passes/{pass_uuid}/send")
    fun sendPassAsync(@Path("pass_uuid") passUuid: String, @Body params: Map<String, String>): Deferred<BMResponse>

    @GET("v1/passes/unattached")
    suspend fun getUnattachedPasses(): Response<UnAttachPassResponse>

    @POST("v1/passes/attach")
    suspend fun attachPassesToFareMedium(@Body attachPassRequest: AttachPassRequest): Response<AttachPassResponse>

    @POST("v1/passes/credit")
    suspend fun creditPass(@Body creditPassRequest: CreditPassRequest, @Query("oauth_token") deeplinkToken: String,
                           @Query("osi") osi: String): BMResponse

    /** The passes of a status, those kept on the device osi included; page_token: pagination.next of the page before. */
    @GET("v1/passes/history")
    fun getTicketHistoryAsync(@Query("per_page") perPage: Int, @Query("status") status: String,
                              @Query("page_token") pageToken: String?, @Query("osi") osi: String): Deferred<BMResponse>

    @POST("v1/orders/{order_uuid}/receipt")
    fun resendReceiptAsync(@Path("order_uuid") orderUuid: String): Deferred<BMResponse>

    /** The fare caps of the user's fare medium with this fare_medium_id, with how far each has got. */
    @GET("v1/fare_media/{fare_medium_id}/fare_capping")
    suspend fun getInitFareCapping(@Path("fare_medium_id") fareMediumId: String): Response<InitFareCappingData>

    /** The signed-in account's fare caps, with how far each has got in its current cycle. */
    @GET("v1/fare_capping")
    suspend fun getFareCapping(): Response<List<FareCapping>>

    /** The organization's agencies that a rider can pick to shop for. */
    @GET("v1/agencies")
    suspend fun getAgencies(): Response<List<Agency>>

    /** A new unpaid order of the signed-in user from the cart's products; the server prices it. */
    @POST("v1/orders")
    suspend fun createOrder(@Body postOrder: PostOrder): Response<OrderResponse>

    /** Applies a promo code to an unpaid order: its total drops by the code's discount. */
    @POST("v1/orders/{order_uuid}/promo_code")
    suspend fun applyPromoCode(@Path("order_uuid") orderUuid: String, @Body body: Map<String, String>): Response<OrderResponse>

    /** Pays an order; once paid, the server issues its passes. */
    @POST("v1/orders/{order_uuid}/payments")
    suspend fun makePayment(@Path("order_uuid") orderUuid: String, @Body payment: PostOrderPayment): Response<OrderResponse>
    // ---- voucher redeem, subscriptions and the purchase history ----

    /** Redeems a voucher code as an order of its type; passes saved to the device are kept on the one with this osi. */
    @POST("v1/vouchers/redeem")
    suspend fun redeemVoucherCode(@Body voucherRedeemRequest: VoucherRedeemRequest, @Query("osi") osi: String): Response<Data>

    /** The user's subscriptions; with faremedia_id, that fare medium's pass auto-renewals. */
    @GET("v1/subscriptions")
    fun getSubscriptionsAsync(@Query("faremedia_id") fareMediaId: String?): Deferred<BMResponse>

    @PUT("v1/subscriptions/{subscription_uuid}")
    fun cancelSubscriptionsAsync(@Path("subscription_uuid") subscriptionUuid: String?, @Body body: JsonObject): Deferred<BMResponse>

    /** A page of the user's orders (page from 1). */
    @GET("v1/orders")
    fun getReceiptsAsync(@Query("per_page") perPage: Int, @Query("page") pageNo: Int,
                         @Query("sort_by") sortBy: String, @Query("order") order: String): Deferred<BMResponse>
    /** The schedules: a GTFS database (an SQLite file). */
    @Streaming
    @GET("v1/gtfs")
    suspend fun getGtfsDatabase(): ResponseBody
    /** The rider categories a new virtual card can have. */
    @GET("v1/fare_media/categories")
    suspend fun getFareMediaCategories(): Response<FareCategoryResponse>

    /** Makes a virtual card of the category with the nickname; data.fare_medium is the new card. */
    @POST("v1/fare_media/virtual")
    suspend fun createVirtualCard(@Body virtualCard: VirtualCard): Response<Data>

    /** Adds the physical card with this printed number and security code to the account. */
    @POST("v1/fare_media/link")
    suspend fun linkExistingCard(@Body linkExistingCard: LinkExistingCard): Response<AddSmartCard>

    /** A page (from 0) of the history of the fare medium with this fare_medium_id, newest first. */
    @GET("v1/fare_media/{fare_medium_id}/transactions")
    suspend fun getTransactions(@Path("fare_medium_id") fareMediumId: String,
                                @Query("page_index") pageIndex: Int): Response<TransactionsResponse>

    // U-Pass
    /** A page (from 0) of the institutions whose members can have a U-Pass. */
    @GET("v1/upass/institutions")
    suspend fun getInstitutions(@Query("page") page: Int): Response<List<Institution>>

    /** Puts the institution's U-Pass on the card when the rider is one of its members. */
    @POST("v1/upass/eligibility")
    suspend fun verifyUPassEligibility(@Body eligibility: UPassEligibility): Response<Data>
}
