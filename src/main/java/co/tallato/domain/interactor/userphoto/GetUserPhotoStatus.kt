/*
 * Emits the status string of the user's photo through an RxJava PublishSubject, so the Rx-based
 * UseCase can use the suspending repository. buildObservable starts a GlobalScope coroutine that
 * fetches the photo and pushes its status, and GetUserPhotoStatusExceptionHandler receives any
 * failure.
 */
package co.tallato.domain.interactor.userphoto

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.repository.UserPhotoRepository

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import rx.Scheduler
import rx.subjects.PublishSubject

class GetUserPhotoStatus(repository: UserPhotoRepository, threadScheduler: Scheduler?, postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<UseCase.EmptyRequestValues, String, UserPhotoRepository>(repository, threadScheduler, postExecutionScheduler, application) {

    /**
     * Yields null when the response has no data, no photo or no status.
     */
    suspend fun getUserPhoto(): String? {
        return repository.getUserPhoto().data?.userPhoto?.status
    }

    override fun buildObservable(requestValues: UseCase.EmptyRequestValues?): PublishSubject<String> {
        val subject = PublishSubject.create<String>()
        // A PublishSubject delivers only to subscribers present at onNext, so a status emitted
        // before subscription is not seen.
        GlobalScope.launch(context = GetUserPhotoStatusExceptionHandler) {
            subject.onNext(getUserPhoto())
        }
        return subject
    }

}
