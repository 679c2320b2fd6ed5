/*
 * Fetches a fare medium's autoload through ManageRepository.getAutoload. The call is wrapped by
 * responseObservable, so the result arrives as an Observable of an Autoload that may be null.
 */
package co.tallato.domain.interactor.autoload

import android.app.Application
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.responseObservable
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.repository.ManageRepository
import rx.Observable
import rx.Scheduler

/**
 * The autoload set up for the fare medium with this fare_media_id (none: a null result).
 */
class GetAutoloadUseCase constructor(repository: ManageRepository, threadScheduler: Scheduler?,
        postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<String, Autoload, ManageRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * Because of the !!, a null id throws when the block runs instead of yielding null.
     */
    override fun buildObservable(requestValues: String?): Observable<Autoload?> = responseObservable { repository.getAutoload(requestValues!!) }
}
