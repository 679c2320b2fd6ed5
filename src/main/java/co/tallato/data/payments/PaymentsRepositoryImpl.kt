/*
 * Serves the domain PaymentsRepository by handing every call to the remote store inherited from
 * RepositoryImpl, whose constructor receives the network manager and both stores. Results come
 * back in three forms that match the remote store. Observable results from RxJava must be
 * subscribed to, and Deferred values from coroutines are awaited by the caller. Suspend functions
 * return a Response and run inside the caller's coroutine. Only getWalletLoadMoneyConfiguration
 * adds logic of its own: it turns its two optional ids into a query map before handing off.
 */
package co.tallato.data.payments

import co.tallato.data.RepositoryImpl
import co.tallato.data.net.manager.NetworkManager
import co.tallato.data.payments.local.PaymentsLocalEntityStore
import co.tallato.data.payments.remote.PaymentsRemoteEntityStore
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
import co.tallato.domain.repository.PaymentsRepository
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.sdk.model.rest.response.AcceptedPaymentsResponse
import co.tallato.sdk.post_body.PostPaymentMethod
import co.tallato.sdk.post_body.PutDefaultPaymentMethod
import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import rx.Observable

class PaymentsRepositoryImpl(
  networkManager: NetworkManager,
  remoteStore: PaymentsRemoteEntityStore,
  localStore: PaymentsLocalEntityStore
) : RepositoryImpl<PaymentsRemoteEntityStore, PaymentsLocalEntityStore>(
  networkManager,
  remoteStore,
  localStore
), PaymentsRepository {
  override fun addPayPalAccount(jsonObject: JsonObject): Observable<Data> {
    return remoteEntityStore.addPayPalAccount(jsonObject)
  }

  override fun addPaymentMethod(postPaymentMethod: PostPaymentMethod): Observable<Data> {
    return remoteEntityStore.addPaymentMethod(postPaymentMethod)
  }

  /**
   * The store's Deferred is returned as is, so nothing runs here beyond the call. The caller
   * awaits it to get the BMResponse, and any failure surfaces at that await.
   */
  override fun addV2PaymentMethodAsync(postPaymentMethod: PostPaymentMethod): Deferred<BMResponse> {
    return remoteEntityStore.addV2PaymentMethodAsync(postPaymentMethod = postPaymentMethod)
  }

  override fun createWalletAsync(wallet: Wallet): Deferred<BMResponse> {
    return remoteEntityStore.createWalletAsync(wallet)
  }

  /**
   * Suspends in the caller's coroutine until the store returns, then hands back its Response
   * wrapper unchanged.
   */
  override suspend fun deleteAutoloadForWallet(walletUuid: String): Response<DeleteAutoload> {
    return remoteEntityStore.deleteAutoloadForWallet(walletUuid)
  }

  override fun deletePayPalAccount(payPalToken: String): Observable<Data> {
    return remoteEntityStore.deletePayPalAccount(payPalToken)
  }

  override fun deletePaymentMethod(paymentMethodUuid: String): Observable<BMResponse> {
    return remoteEntityStore.deletePaymentMethod(paymentMethodUuid)
  }

  /**
   * organizationUUID may be null and is passed on as is. It is passed by name so that it binds to
   * the store's parameter with the same spelling.
   */
  override fun getPaymentMethods(organizationUUID: String?): Observable<Data> {
    return remoteEntityStore.getPaymentMethods(organizationUUID = organizationUUID)
  }

  override fun getPaymentMethodsAsync(): Deferred<BMResponse> {
    return remoteEntityStore.getPaymentMethodsAsync()
  }

  /**
   * Builds the query for the load-money config. Each id that is non-null becomes one map entry,
   * and a null id adds no key at all rather than an empty value. For example, walletUuid "w1" with
   * a null fareMediumUuid gives {wallet_uuid=w1}, and two nulls give an empty map.
   */
  override fun getWalletLoadMoneyConfiguration(walletUuid: String?, fareMediumUuid: String?): Observable<Data> {
    // A new map is built on each call, so separate calls never share entries.
    val queryMap = hashMapOf<String, String>()
    walletUuid?.let {
      queryMap.put("wallet_uuid", it)
    }
    fareMediumUuid?.let {
      // The key is spelled faremedia_id, which differs from the parameter name, and it is sent
      // exactly as written.
      queryMap.put("faremedia_id", it)

    }

    return remoteEntityStore.getLoadMoneyToWalletConfig(queryMap)
  }

  /**
   * The spelling changes between layers: organizationUuid here binds to the store's
   * organizationUuid, and the implementation renames it to organizationUUID.
   */
  override suspend fun getAcceptedPaymentMethods(organizationUuid: String?): Response<AcceptedPaymentsResponse> {
    return remoteEntityStore.getAcceptedPaymentMethods(organizationUuid = organizationUuid)
  }

  override suspend fun getAutoLoadConfiguration(): Response<LoadConfig> {
    return remoteEntityStore.getAutoLoadConfiguration()
  }

  override suspend fun getAutoloadForWallet(walletUuid: String): Response<WalletCalendarAutoload> {
    return remoteEntityStore.getAutoloadForWallet(walletUuid)
  }

  override suspend fun getIncommBarcodeDetails(orderUuid: String?): Response<IncommBarcodeDetail> {
    return remoteEntityStore.getIncommBarcodeDetails(orderUuid)
  }

  /**
   * address and orderUuid may be null. radius is passed unchanged, and the remote implementation
   * forwards it as milesRadius.
   */
  override suspend fun getIncommRetailerWithAddress(
    address: String?,
    radius: Double,
    orderUuid: String?
  ): Response<IncommStoreListResponse> {
    return remoteEntityStore.getIncommRetailerWithAddress(
        address = address,
        radius = radius,
        orderUuid = orderUuid)
  }

  /**
   * These arguments go through by position, so their order (latitude, longitude, radius,
   * orderUuid) must stay the same as the store's signature. Both coordinates are Double, so a swap
   * would still compile.
   */
  override suspend fun getIncommRetailerWithLocation(
    latitude: Double,
    longitude: Double,
    radius: Double,
    orderUuid: String?
  ): Response<IncommStoreListResponse> {
    return remoteEntityStore.getIncommRetailerWithLocation(latitude, longitude, radius, orderUuid)
  }

  /**
   * The result is a BMResponse rather than Data, so no data field is unwrapped anywhere on this
   * path.
   */
  override fun saveDefaultPaymentMethod(putDefaultPaymentMethod: PutDefaultPaymentMethod): Observable<BMResponse> {
    return remoteEntityStore.saveDefaultPaymentMethod(putDefaultPaymentMethod)
  }

  override suspend fun setAutoloadForWallet(createWalletAutoload: CreateWalletAutoload): Response<Autoload> {
    return remoteEntityStore.setAutoloadForWallet(createWalletAutoload)
  }

  override suspend fun updateAutoloadForWallet(createWalletAutoload: CreateWalletAutoload): Response<Autoload> {
    return remoteEntityStore.updateAutoloadForWallet(createWalletAutoload)
  }
}
