/*
 * Fare-medium repository that forwards nearly every call straight to the remote store; only the
 * fetches of fare mediums and of their contents choose a source. Those read from the API when the
 * network manager reports a connection and the caller did not ask for local data. The API result
 * is then passed through the local store, so callers receive whatever the save emits. Otherwise
 * they read the local store directly.
 */
package co.tallato.data.fare_medium

import co.tallato.data.RepositoryImpl
import co.tallato.data.fare_medium.local.FareMediumLocalEntityStore
import co.tallato.data.fare_medium.remote.FareMediumRemoteEntityStore
import co.tallato.data.net.manager.NetworkManager
import co.tallato.domain.interactor.fare_medium.TransferBalanceRequestData
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.model.common.LoadConfig
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.fare_medium.TransferPassRequestData
import co.tallato.domain.model.fare_medium.fare_contents.FareMediumContents
import co.tallato.domain.repository.FareMediumRepository
import co.tallato.sdk.post_body.PostPassActivation
import kotlinx.coroutines.Deferred
import okhttp3.ResponseBody
import rx.Observable
import timber.log.Timber

class FareMediumRepositoryImpl constructor(
  networkManager: NetworkManager,
  remoteStore: FareMediumRemoteEntityStore,
  localStore: FareMediumLocalEntityStore
) : RepositoryImpl<FareMediumRemoteEntityStore, FareMediumLocalEntityStore>(
  networkManager,
  remoteStore,
  localStore
), FareMediumRepository {
  override fun deepLinkPassActivation(
    passUuid: String,
    postPassActivation: PostPassActivation
  ): Observable<ResponseBody> {
    return remoteStore.deepLinkPassActivation(passUuid, postPassActivation)
  }

  override fun getAllVirtualCardsAsync(): Deferred<BMResponse> {
    return remoteStore.getAllVirtualCardsAsync()
  }

  override suspend fun getAutoLoadConfig(): Response<LoadConfig> {
    return remoteStore.getAutoLoadConfig()
  }

  /**
   * Example: network available and loadFromLocalStore false takes the remote branch; no network,
   * or loadFromLocalStore true, takes the local branch whatever the other condition is.
   */
  override fun getFareMediumContents(
    fareMediumUuid: String,
    loadFromLocalStore: Boolean
  ): Observable<FareMediumContents> {
    return if (networkManager.isNetworkAvailable && !loadFromLocalStore)
      remoteStore.getFareMediumContents(fareMediumUuid)
        .flatMap { fareMediumContents ->
          localStore.saveFareMediumContents(fareMediumUuid, fareMediumContents)
            .doOnNext {
              Timber.d("FareMediumContents after saving from API: %s", fareMediumContents.toString())
            }
        }
    else
      localStore.getFareMediumContents(fareMediumUuid)
        .doOnNext {
          // Set on every item from the local branch; remote results never pass through this step.
          it.isFromLocal = true
          Timber.d("FareMediumContents after saving from storage: %s", it.toString())
        }
  }


  /**
   * Same source choice as getFareMediumContents; the query parameters reach only the remote call
   * and are ignored on the local branch.
   */
  override fun getFareMediums(
    loadFromLocalStore: Boolean,
    queryParameters: Map<String, String>
  ): Observable<List<FareMedium>> {
    return if (networkManager.isNetworkAvailable && !loadFromLocalStore)
      remoteStore.getFareMediums(queryParameters)
        .doOnNext {
          Timber.d("FareMedium from API: %d", it.size)
        }.flatMap { fareMediums ->
          saveFareMediums(fareMediums)
        }
    else
      localStore.getFareMediums()
        .doOnNext {
          Timber.d("FareMedium from Local: %d", it.size)
        }
  }

  /**
   * The local store's save result becomes the list that getFareMediums emits after a remote fetch.
   */
  private fun saveFareMediums(fareMediums: List<FareMedium>): Observable<List<FareMedium>> {
    return localStore.saveFareMediums(fareMediums)
  }

  /**
   * The calls from here on go to the remote store only and never touch the local store.
   */
  override suspend fun removeFareMedium(fareMediumUuid: String): Response<Any> {
    return remoteStore.removeFareMedium(fareMediumUuid)
  }

  override suspend fun transferBalance(transferBalanceRequestData: TransferBalanceRequestData): Response<Unit> {
    return remoteStore.transferBalance(transferBalanceRequestData)
  }

  override suspend fun transferPass(
    fromFareMediumId: String,
    transferPassRequestData: TransferPassRequestData
  ): Response<Unit> {
    return remoteStore.transferPass(fromFareMediumId, transferPassRequestData)
  }

  override fun transferVirtualCardAsync(fareMediumId: String): Deferred<BMResponse> {
    return remoteStore.transferVirtualCardAsync(fareMediumId)
  }

  override suspend fun updateFareMediumState(
    fareMediumUuid: String,
    newState: Int
  ): Response<Any> {
    return remoteStore.updateFareMediumState(fareMediumUuid, newState)
  }
}
