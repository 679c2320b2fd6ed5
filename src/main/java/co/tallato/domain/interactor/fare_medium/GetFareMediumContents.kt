package co.tallato.domain.interactor.fare_medium

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.fare_medium.fare_contents.FareMediumContents
import co.tallato.domain.repository.FareMediumRepository

import rx.Observable
import rx.Scheduler

/**
 * The passes and value on a fare medium. Fetched from the server when online (and stored), read
 * from the local store otherwise.
 */
class GetFareMediumContents(
    repository: FareMediumRepository?,
    threadScheduler: Scheduler?,
    postExecutionScheduler: Scheduler?,
    application: Application?
) : UseCase<FareMediumRequestValues, FareMediumContents, FareMediumRepository>(
    repository, threadScheduler, postExecutionScheduler, application
) {
    override fun buildObservable(requestValues: FareMediumRequestValues): Observable<FareMediumContents> {
        return repository.getFareMediumContents(requestValues.uuid, false)
    }
}
