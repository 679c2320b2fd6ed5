/*
 * Activates a pass from a deep link over Rx. buildObservable sends the pass UUID and the latitude
 * and longitude from the request values to the repository. It then turns each returned
 * ResponseBody into a JsonResponse built from its text.
 */
package co.tallato.domain.interactor.fare_medium

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.repository.FareMediumRepository
import co.tallato.sdk.Api.JsonResponse
import co.tallato.sdk.post_body.PostPassActivation

import okhttp3.ResponseBody

import rx.Observable
import rx.Scheduler

class FareMediumDeepLinkPassActivationUseCase(
    repository: FareMediumRepository?,
    threadScheduler: Scheduler?,
    postExecutionScheduler: Scheduler?,
    application: Application?
) : UseCase<FareMediumDeepLinkActivationUseCaseValue, JsonResponse?, FareMediumRepository>(
    repository, threadScheduler, postExecutionScheduler, application
) {
    override fun buildObservable(requestValues: FareMediumDeepLinkActivationUseCaseValue): Observable<JsonResponse?>? {
        // If repository is null, the safe-call chain short-circuits and buildObservable returns
        // null instead of an Observable.
        return repository?.deepLinkPassActivation(
            requestValues.passUuid, PostPassActivation(
                requestValues.lat,
                requestValues.lon,
                null
            )
        )?.map { responseBody: ResponseBody -> JsonResponse(responseBody.string()) }
    }
}
