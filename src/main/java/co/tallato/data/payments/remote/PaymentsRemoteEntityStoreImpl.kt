/*
 * Implements the remote store on top of two APIs inherited from OvertureRestApiStore: RxJava calls
 * go to overtureRestApi, and Deferred or suspend calls go to coroutineOvertureApi. Most Observable
 * methods pass the API stream through the inherited errorHandlingTransformer. Where the method
 * returns Data, they then map each response to its data field. Two Observable methods return the
 * API stream untouched. Coroutine methods hand back the API's Deferred or Response unwrapped, and
 * some rename on the way, for example radius becomes milesRadius.
 */
package co.tallato.data.payments.remote

import android.app.Application
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.OvertureRestApiStore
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
import rx.Observable

/**
 * The application and both APIs go straight to OvertureRestApiStore. The overtureRestApi,
 * coroutineOvertureApi and errorHandlingTransformer used below are inherited from it.
 */
class PaymentsRemoteEntityStoreImpl(
  application: Application,
  overtureRestApi: OvertureRestApi,
  coroutineOvertureApi: CoroutineOvertureApi
) : OvertureRestApiStore(application, overtureRestApi, coroutineOvertureApi), PaymentsRemoteEntityStore {

  /**
   * The transformer is applied to the raw API response before map, so it works on the whole
   * wrapper. map then keeps only the data field, which is what callers receive.
   */
  override fun addPayPalAccount(jsonObject: JsonObject): Observable<Data> {
    return overtureRestApi.addPayPalAccount(jsonBody = jsonObject).compose(errorHandlingTransformer)
      .map { it.data }
  }

  override fun addPaymentMethod(postPaymentMethod: PostPaymentMethod): Observable<Data> {
    // The API's Observable is returned as is, with no errorHandlingTransformer and no map. Its
    // elements are therefore already Data, and errors reach the subscriber in whatever form the
    // API raises them.
    return overtureRestApi.addPaymentMethod(postPaymentMethod)
  }

  override fun addV2PaymentMethodAsync(postPaymentMethod: PostPaymentMethod): Deferred<BMResponse> {
    return coroutineOvertureApi.addV2PaymentMethodAsync(postPaymentMethod = postPaymentMethod)
  }

  override fun createWalletAsync(wallet: Wallet): Deferred<BMResponse> {
    return coroutineOvertureApi.createWalletAsync(wallet)
  }

  override suspend fun deleteAutoloadForWallet(walletUuid: String): Response<DeleteAutoload> {
    return coroutineOvertureApi.deleteAutoloadForWallet(walletUuid)
  }

  override fun deletePayPalAccount(payPalToken: String): Observable<Data> {
    // Like addPaymentMethod, this returns the API stream without the transformer or a map.
    return overtureRestApi.deletePayPalAccount(payPalToken)
  }

  override fun deletePaymentMethod(paymentMethodUuid: String): Observable<BMResponse> {
    // The stream is composed with the transformer but not mapped, because callers receive the
    // whole BMResponse.
    return overtureRestApi.deletePaymentMethod(paymentMethodUUID = paymentMethodUuid).compose(errorHandlingTransformer)
  }

  override fun getPaymentMethods(organizationUUID: String?): Observable<Data> {
    // Calls the API's getPaymentMethodsv2 endpoint and passes the nullable organizationUUID
    // through by name.
    return overtureRestApi.getPaymentMethodsv2(organizationUUID = organizationUUID)
      .compose(errorHandlingTransformer).map { it.data }
  }

  override fun getPaymentMethodsAsync(): Deferred<BMResponse> {
    return coroutineOvertureApi.getPaymentMethodsAsync()
  }

  override fun getLoadMoneyToWalletConfig(queryParameters: Map<String, String>): Observable<Data> {
    // The query map from the repository is handed over whole as queryMap. It is then handled like
    // addPayPalAccount: the transformer runs first, then the data field is extracted.
    return overtureRestApi.getLoadMoneyToWalletConfig(queryMap = queryParameters).compose(errorHandlingTransformer)
      .map { it.data }
  }

  override suspend fun getAcceptedPaymentMethods(organizationUuid: String?): Response<AcceptedPaymentsResponse> {
    // The parameter is renamed here, from organizationUuid to the API's organizationUUID.
    return coroutineOvertureApi.getAcceptedPaymentMethods(organizationUUID = organizationUuid)
  }

  override suspend fun getAutoLoadConfiguration(): Response<LoadConfig> {
    // Delegates to the API's getAutoLoadConfig, whose name differs from this method's name.
    return coroutineOvertureApi.getAutoLoadConfig()
  }

  override suspend fun getAutoloadForWallet(walletUuid: String): Response<WalletCalendarAutoload> {
    return coroutineOvertureApi.getAutoloadForWallet(walletUuid)
  }

  override suspend fun getIncommBarcodeDetails(orderUuid: String?): Response<IncommBarcodeDetail> {
    return coroutineOvertureApi.getIncommBarcodeDetails(orderUuid)
  }

  override suspend fun getIncommRetailerWithAddress(
    address: String?,
    radius: Double,
    orderUuid: String?
  ): Response<IncommStoreListResponse> {
    // radius becomes milesRadius and orderUuid becomes orderUUID, while address may be null.
    return coroutineOvertureApi.getRetailerWithAddress(address = address, milesRadius = radius, orderUUID = orderUuid)
  }

  override suspend fun getIncommRetailerWithLocation(
    latitude: Double,
    longitude: Double,
    radius: Double,
    orderUuid: String?
  ): Response<IncommStoreListResponse> {
    // Named arguments here keep latitude and longitude from being swapped. Both are Double, so
    // getting the positional order wrong would still compile.
    return coroutineOvertureApi.getRetailerWithLocation(
        latitude = latitude, longitude = longitude, milesRadius = radius, orderUUID = orderUuid)
  }

  override fun saveDefaultPaymentMethod(putDefaultPaymentMethod: PutDefaultPaymentMethod): Observable<BMResponse> {
    // Like deletePaymentMethod, the transformer applies here, but the BMResponse is kept whole.
    return overtureRestApi.saveDefaultPaymentMethod(putDefaultPaymentMethod)
      .compose(errorHandlingTransformer)
  }

  override suspend fun setAutoloadForWallet(createWalletAutoload: CreateWalletAutoload): Response<Autoload> {
    return coroutineOvertureApi.setAutoloadForWallet(createWalletAutoload)
  }

  /**
   * This method takes the same CreateWalletAutoload body as setAutoloadForWallet and differs only
   * in the API method it calls.
   */
  override suspend fun updateAutoloadForWallet(createWalletAutoload: CreateWalletAutoload): Response<Autoload> {
    return coroutineOvertureApi.updateAutoloadForWallet(createWalletAutoload)
  }
}
