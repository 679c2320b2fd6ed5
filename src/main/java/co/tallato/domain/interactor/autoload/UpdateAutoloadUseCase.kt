/*
 * Changes an autoload by handing the postAutoload inside PostAutoloadRequestValues to
 * ManageRepository.updateAutoload. It takes the same input as SaveAutoloadUseCase, and
 * responseObservable wraps the call.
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
 * Changes the autoload of a fare medium.
 */
class UpdateAutoloadUseCase constructor(repository: ManageRepository, threadScheduler: Scheduler?,
        postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<PostAutoloadRequestValues, Autoload, ManageRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * The !! turns a null request value into a NullPointerException once the block runs. The
     * emitted Autoload may be null.
     */
    override fun buildObservable(requestValues: PostAutoloadRequestValues?): Observable<Autoload?> = responseObservable { repository.updateAutoload(requestValues!!.postAutoload) }
}
