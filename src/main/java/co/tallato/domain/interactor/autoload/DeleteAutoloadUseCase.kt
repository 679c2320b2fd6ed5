/*
 * Wraps ManageRepository.deleteAutoload in responseObservable. The suspend call therefore blocks
 * on whatever thread subscribeOn supplies, and envelope errors arrive as a BMErrors onError.
 */
package co.tallato.domain.interactor.autoload

import android.app.Application
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.responseObservable
import co.tallato.domain.model.autoload.DeleteAutoload
import co.tallato.domain.repository.ManageRepository
import rx.Observable
import rx.Scheduler

/**
 * Removes the autoload of the fare medium with this fare_media_id.
 */
class DeleteAutoloadUseCase constructor(repository: ManageRepository, threadScheduler: Scheduler?,
        postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<String, DeleteAutoload, ManageRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * The !! runs inside the deferred call, so a null id throws at subscription and also reaches
     * onError.
     */
    override fun buildObservable(requestValues: String?): Observable<DeleteAutoload?> = responseObservable { repository.deleteAutoload(requestValues!!) }
}
