/*
 * Declares the remote operations that the payments repository delegates to: payment methods,
 * PayPal accounts, wallets, wallet autoload, and Incomm barcode and retailer lookups. Each
 * operation fixes its own async style, either Observable, Deferred, or a suspend function
 * returning Response. The repository mirrors that style method for method, so any change to a
 * signature here must also be made in the repository and in PaymentsRemoteEntityStoreImpl.
 */
package co.tallato.data.payments.remote

import co.tallato.data.data_store.remote.RemoteEntityStore
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.model.autoload.DeleteAutoload
import co.tallato.domain.model.autoload.WalletCalendarAutoload
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.LoadConfig
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import co.tallato.domain.model.incomm.IncommStoreListResponse
import co.tallato.domain.model.payments.CreateWalletAutoload
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.sdk.model.rest.response.AcceptedPaymentsResponse
import co.tallato.sdk.post_body.PostPaymentMethod
import co.tallato.sdk.post_body.PutDefaultPaymentMethod
import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import retrofit2.http.QueryMap
import rx.Observable

interface PaymentsRemoteEntityStore : RemoteEntityStore {
  fun addPayPalAccount(jsonObject: JsonObject): Observable<Data>

  fun addPaymentMethod(postPaymentMethod: PostPaymentMethod): Observable<Data>

  /**
   * Methods with the Async suffix return a Deferred that the caller must await. They are not
   * suspend functions themselves.
   */
  fun addV2PaymentMethodAsync(postPaymentMethod: PostPaymentMethod): Deferred<BMResponse>

  fun createWalletAsync(wallet: Wallet): Deferred<BMResponse>

  suspend fun deleteAutoloadForWallet(walletUuid: String): Response<DeleteAutoload>

  fun deletePayPalAccount(payPalToken: String): Observable<Data>

  fun deletePaymentMethod(paymentMethodUuid: String): Observable<BMResponse>

  suspend fun getAcceptedPaymentMethods(organizationUuid: String?): Response<AcceptedPaymentsResponse>

  suspend fun getAutoLoadConfiguration(): Response<LoadConfig>

  suspend fun getAutoloadForWallet(walletUuid: String): Response<WalletCalendarAutoload>

  suspend fun getIncommBarcodeDetails(orderUuid: String?): Response<IncommBarcodeDetail>

  /**
   * address and orderUuid may be null, while radius is required. The implementation sends radius
   * as milesRadius.
   */
  suspend fun getIncommRetailerWithAddress(
    address: String?,
    radius: Double,
    orderUuid: String?
  ): Response<IncommStoreListResponse>

  suspend fun getIncommRetailerWithLocation(
    latitude: Double,
    longitude: Double,
    radius: Double,
    orderUuid: String?
  ): Response<IncommStoreListResponse>

  /**
   * queryParameters holds only the keys that the repository set from non-null ids, wallet_uuid and
   * faremedia_id, so it may be empty. Retrofit's QueryMap annotation marks it as a map of query
   * parameters.
   */
  fun getLoadMoneyToWalletConfig(@QueryMap queryParameters: Map<String, String>): Observable<Data>

  /**
   * organizationUUID is nullable here, while getAcceptedPaymentMethods spells its parameter
   * organizationUuid. Callers using named arguments must match each spelling.
   */
  fun getPaymentMethods(organizationUUID: String?): Observable<Data>

  fun getPaymentMethodsAsync(): Deferred<BMResponse>

  fun saveDefaultPaymentMethod(putDefaultPaymentMethod: PutDefaultPaymentMethod): Observable<BMResponse>

  suspend fun setAutoloadForWallet(createWalletAutoload: CreateWalletAutoload): Response<Autoload>

  suspend fun updateAutoloadForWallet(createWalletAutoload: CreateWalletAutoload): Response<Autoload>
}
