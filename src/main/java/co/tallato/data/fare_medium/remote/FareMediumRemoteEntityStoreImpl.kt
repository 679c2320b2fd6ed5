/*
 * Remote fare-medium store that maps each call onto one of two API clients. Observable methods use
 * overtureRestApi with the inherited transformer applied, while suspend and Deferred methods call
 * coroutineOvertureApi directly. Fetched envelopes are unwrapped to their data. Fetching fare
 * mediums also records the server clock offset in shared preferences.
 */
package co.tallato.data.fare_medium.remote

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.data.net.OvertureRestApi
import co.tallato.data.net.store.OvertureRestApiStore
import co.tallato.domain.interactor.fare_medium.TransferBalanceRequestData
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.LoadConfig
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.fare_medium.TransferPassRequestData
import co.tallato.domain.model.fare_medium.fare_contents.FareMediumContents
import co.tallato.sdk.Utils
import co.tallato.sdk.post_body.PostPassActivation
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import rx.Observable
import kotlin.math.abs

class FareMediumRemoteEntityStoreImpl constructor(
  application: Application,
  overtureRestApi: OvertureRestApi,
  coroutineOvertureApi: CoroutineOvertureApi,
  private val sharedPreferences: SharedPreferences
) : OvertureRestApiStore(
  application,
  overtureRestApi,
  coroutineOvertureApi
), FareMediumRemoteEntityStore {

  private val appContext: Context = application.applicationContext

  override fun deepLinkPassActivation(
    passUuid: String,
    postPassActivation: PostPassActivation
  ): Observable<ResponseBody> {
    return overtureRestApi.deepLinkPassActivation(passUuid, postPassActivation)
  }

  override fun getAllVirtualCardsAsync(): Deferred<BMResponse> {
    return coroutineOvertureApi.getAllVirtualCardsAsync()
  }

  override suspend fun getAutoLoadConfig(): Response<LoadConfig> {
    return coroutineOvertureApi.getAutoLoadConfig()
  }

  /**
   * A null fares field makes the !! throw inside map, which ends the stream with an error instead
   * of emitting contents.
   */
  override fun getFareMediumContents(fareMediumUuid: String): Observable<FareMediumContents> {
    return overtureRestApi.getFareMediumContents(fareMediumUuid).compose(transformer)
      .map {
        it.data
      }.map {
        FareMediumContents(
          it.storedValue, it.fares!!, it.transferTime, it.activeFare
        )
      }
  }

  /**
   * Each emitted response also overwrites server_time_diff in shared preferences before the fare
   * medium list is passed on.
   */
  override fun getFareMediums(queryParameters: Map<String, String>): Observable<List<FareMedium>> {
    return overtureRestApi.getFareMedium(queryParameters)
      .compose(transformer)
      .map {
        // apply() writes to disk asynchronously, so the list is emitted without waiting for the
        // save to finish.
        sharedPreferences
          .edit()
          .putInt(
            "server_time_diff",
            abs(Utils.getTimeDifference(it.serverTime))
          ).apply()
        it.data.fareMediums
      }
  }

  override suspend fun removeFareMedium(fareMediumUuid: String): Response<Any> {
    return coroutineOvertureApi.removeFareMedia(fareMediumUuid)
  }

  override suspend fun transferBalance(transferBalanceRequestData: TransferBalanceRequestData): Response<Unit> {
    return coroutineOvertureApi.transferBalance(transferBalanceRequestData)
  }

  override suspend fun transferPass(
    fromFareMediumId: String,
    transferPassRequestData: TransferPassRequestData
  ): Response<Unit> {
    return coroutineOvertureApi.transferPass(fromFareMediumId, transferPassRequestData)
  }

  override fun transferVirtualCardAsync(fareMediumId: String): Deferred<BMResponse> {
    return coroutineOvertureApi.transferVirtualCardAsync(fareMediumId, Unit)
  }

  override suspend fun updateFareMediumState(
    fareMediumUuid: String,
    newState: Int
  ): Response<Any> {
    // Both values go into one map as strings; for example, uuid "ab12" and newState 3 become
    // uuid=ab12 and state="3".
    val updateFareMediumStateRequestData = mutableMapOf<String, String>().apply {
      this["uuid"] = fareMediumUuid
      this["state"] = "$newState"
    }
    return coroutineOvertureApi.updateFareMediaState(updateFareMediumStateRequestData)
  }
}
