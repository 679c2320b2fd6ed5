/*
 * Turns pass operations into server requests on two APIs. The Rx OvertureRestApi lists and
 * activates passes, and the pass cache's parser turns its raw bodies into a Passes object. The
 * coroutine API handles every other call. The osi is read from TallatoSDK at each call that sends
 * it and is never stored. Both transfer styles build their body with transfer, so they send the
 * same fields.
 */
package co.tallato.data.passes.remote

import android.app.Application
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.OvertureRestApiStore
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.credit_pass.CreditPassRequest
import co.tallato.domain.model.ticket_storage.TransferPassResponse
import co.tallato.domain.model.unattached_pass.AttachPassRequest
import co.tallato.domain.model.unattached_pass.AttachPassResponse
import co.tallato.domain.model.unattached_pass.UnAttachPassResponse
import co.tallato.sdk.Api.JsonResponse
import co.tallato.sdk.PassCacheDatabaseManager
import co.tallato.sdk.Passes
import co.tallato.sdk.TallatoSDK
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import rx.Observable

/**
 * The passes calls. Each tells the server this installation's identifier (osi), the device that
 * passes are kept on; the lists are read as the pass cache reads them.
 */
class PassesRemoteEntityStoreImpl(application: Application, overtureRestApi: OvertureRestApi,
                                  coroutineOvertureApi: CoroutineOvertureApi) :
    OvertureRestApiStore(application, overtureRestApi, coroutineOvertureApi), PassesRemoteEntityStore {

    /**
     * Builds the query with the keys status, per_page, page and osi, puts the strings in
     * unchanged, and parses each body that comes back with passes.
     */
    override fun getPasses(status: String, pageSize: String, page: String): Observable<Passes> =
        overtureRestApi.getPasses(mapOf("status" to status, "per_page" to pageSize, "page" to page,
            "osi" to TallatoSDK.SDKUtility.getDeviceOsi())).map(::passes)

    override fun activatePasses(passUuids: List<String>): Observable<Passes> {
        val body = JsonObject()
        // Adds each uuid as a JSON string, in list order. An empty list still sends an empty
        // pass_uuids array.
        body.add("pass_uuids", JsonArray().apply { passUuids.forEach(::add) })
        // The osi goes beside pass_uuids in the same JSON body, not in the query.
        body.addProperty("osi", TallatoSDK.SDKUtility.getDeviceOsi())
        // The body goes through the same parser as getPasses, so both return a Passes object.
        return overtureRestApi.activatePasses(body).map(::passes)
    }

    /**
     * Suspends on the server call. The destination and the osi go as the map that transfer builds.
     */
    override suspend fun transferPass(passUuid: String, destination: String): Response<TransferPassResponse> =
        coroutineOvertureApi.transferPassTo(passUuid, transfer(destination))

    /**
     * Sends the same map as transferPass but returns the Deferred from the async API at once.
     */
    override fun transferPassAsync(passUuid: String, destination: String): Deferred<BMResponse> =
        coroutineOvertureApi.transferPassToAsync(passUuid, transfer(destination))

    /**
     * Sends the email and the osi as a two-key map, with the pass uuid as a separate argument.
     */
    override fun sendPassAsync(passUuid: String, email: String): Deferred<BMResponse> =
        coroutineOvertureApi.sendPassAsync(passUuid, mapOf("email" to email, "osi" to TallatoSDK.SDKUtility.getDeviceOsi()))

    /**
     * Sends the request object as given, with no osi added.
     */
    override suspend fun attachPassesToFareMedium(attachPassRequest: AttachPassRequest): Response<AttachPassResponse> =
        coroutineOvertureApi.attachPassesToFareMedium(attachPassRequest)

    /**
     * Takes no arguments and adds no osi.
     */
    override suspend fun getUnattachedPasses(): Response<UnAttachPassResponse> = coroutineOvertureApi.getUnattachedPasses()

    /**
     * Reads the osi here and passes it as a third argument, after the request and the deeplink
     * token.
     */
    override suspend fun creditPass(creditPassRequest: CreditPassRequest, deeplinkJwtToken: String): BMResponse =
        coroutineOvertureApi.creditPass(creditPassRequest, deeplinkJwtToken, TallatoSDK.SDKUtility.getDeviceOsi())

    /**
     * Passes perPage, status and pageToken through unchanged, including a null pageToken, and adds
     * the osi at the end.
     */
    override fun getTicketHistoryAsync(perPage: Int, status: String, pageToken: String?): Deferred<BMResponse> =
        coroutineOvertureApi.getTicketHistoryAsync(perPage, status, pageToken, TallatoSDK.SDKUtility.getDeviceOsi())

    /**
     * Sends only the order uuid, with no osi.
     */
    override fun resendReceiptAsync(orderUUID: String): Deferred<BMResponse> = coroutineOvertureApi.resendReceiptAsync(orderUUID)

    /**
     * Builds the two-key map that both transfer calls share, so any change to its fields reaches
     * both.
     */
    private fun transfer(destination: String) = mapOf("destination" to destination, "osi" to TallatoSDK.SDKUtility.getDeviceOsi())

    /**
     * Reads the whole body into a string, wraps it in JsonResponse, and has the pass cache parse
     * it with the application held by OvertureRestApiStore. body.string() consumes the body, so it
     * can be read only once.
     */
    private fun passes(body: ResponseBody): Passes =
        PassCacheDatabaseManager.getInstance(application).parseJsonResponse(JsonResponse(body.string()))
}
