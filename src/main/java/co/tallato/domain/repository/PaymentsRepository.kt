/*
 * Declares the payment operations the domain layer can ask for, without any implementation:
 * payment methods, PayPal accounts, wallets, load and autoload configuration, and Incomm retail
 * locations and barcodes. Operations come in three calling styles. Some return RxJava Observables
 * that must be subscribed to. Some return coroutine Deferred values that must be awaited. Some are
 * suspend functions that return a Response wrapper. A caller has to use the style of the method it
 * picks, and the styles are not interchangeable. Related calls can use different styles, for
 * example getPaymentMethods against getPaymentMethodsAsync, and addPaymentMethod against
 * addV2PaymentMethodAsync.
 */
package co.tallato.domain.repository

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
 * Extends Repository, so implementations must satisfy that contract as well.
 */
interface PaymentsRepository : Repository {

    /**
     * The organization UUID is nullable, so callers may omit it.
     */
    fun getPaymentMethods(organizationUUID: String?): Observable<Data>

    fun deletePaymentMethod(paymentMethodUuid: String): Observable<BMResponse>

    fun addPaymentMethod(postPaymentMethod: PostPaymentMethod): Observable<Data>

    /**
     * Takes no organization argument, unlike getPaymentMethods.
     */
    fun getPaymentMethodsAsync(): Deferred<BMResponse>

    fun addV2PaymentMethodAsync(postPaymentMethod: PostPaymentMethod): Deferred<BMResponse>

    fun addPayPalAccount(jsonObject: JsonObject): Observable<Data>

    fun deletePayPalAccount(payPalToken: String): Observable<Data>

    fun saveDefaultPaymentMethod(putDefaultPaymentMethod: PutDefaultPaymentMethod): Observable<BMResponse>

    suspend fun getAcceptedPaymentMethods(organizationUuid: String?): Response<AcceptedPaymentsResponse>

    /**
     * The Response payload is nullable, so a response can carry no configuration.
     */
    suspend fun getAutoLoadConfiguration(): Response<LoadConfig?>

    fun getWalletLoadMoneyConfiguration(walletUuid: String?, fareMediumUuid: String?): Observable<Data>

    fun createWalletAsync(wallet: Wallet): Deferred<BMResponse>

    /**
     * Searches by a free-text address, while getIncommRetailerWithLocation searches by
     * coordinates. Both take a radius and an optional order UUID.
     */
    suspend fun getIncommRetailerWithAddress(address: String?,
                                             radius: Double,
                                             orderUuid: String?): Response<IncommStoreListResponse>

    suspend fun getIncommRetailerWithLocation(latitude: Double,
                                              longitude: Double,
                                              radius: Double,
                                              orderUuid: String?): Response<IncommStoreListResponse>

    suspend fun getIncommBarcodeDetails(
        orderUuid: String?
    ): Response<IncommBarcodeDetail>

    /**
     * Here the wallet UUID is non-null, unlike getWalletLoadMoneyConfiguration, which accepts null
     * IDs.
     */
    suspend fun getAutoloadForWallet(
        walletUuid: String
    ): Response<WalletCalendarAutoload>

    /**
     * Create and update take the same CreateWalletAutoload body and return an Autoload.
     */
    suspend fun setAutoloadForWallet(createWalletAutoload: CreateWalletAutoload): Response<Autoload>

    suspend fun updateAutoloadForWallet(createWalletAutoload: CreateWalletAutoload): Response<Autoload>

    suspend fun deleteAutoloadForWallet(
        walletUuid: String
    ): Response<DeleteAutoload>
}
