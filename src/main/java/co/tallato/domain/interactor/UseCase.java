/*
 * Shared base for the RxJava use cases: a subclass builds its work in buildObservable, and
 * singleExecute subscribes it on threadScheduler, delivers on postExecutionScheduler and narrows
 * it to a Single. The helpers turn a BMResponse envelope, or a caught exception, into the
 * List<BMError> that Kotlin subclasses wrap in Result.Failure on their own LiveData paths.
 */
package co.tallato.domain.interactor;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import co.tallato.domain.model.common.BMError;
import co.tallato.domain.model.common.BMResponse;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import rx.Observable;
import rx.Scheduler;
import rx.SingleSubscriber;
import rx.Subscription;

/**
 * Base of the RxJava use cases: buildObservable() makes the work, which runs on the thread
 * scheduler and delivers on the post-execution scheduler.
 *
 * @param <P>    the request values
 * @param <R>    the result
 * @param <Repo> the repository the work goes through
 */
public abstract class UseCase<P, R, Repo> {
    protected final Repo repository;
    protected final Scheduler threadScheduler;
    protected final Scheduler postExecutionScheduler;
    protected final Application application;
    protected final CoroutineScope uiScope = CoroutineScopeKt.MainScope();

    public UseCase(Repo repository, Scheduler threadScheduler, Scheduler postExecutionScheduler,
                   Application application) {
        this.repository = repository;
        this.threadScheduler = threadScheduler;
        this.postExecutionScheduler = postExecutionScheduler;
        this.application = application;
    }

    public abstract Observable<R> buildObservable(P requestValues);

    /**
     * toSingle needs exactly one item, so an empty or multi-item Observable ends in the
     * subscriber's onError. Unsubscribing the returned Subscription stops the work.
     */
    public Subscription singleExecute(P requestValues, SingleSubscriber<R> subscriber) {
        return buildObservable(requestValues)
                .subscribeOn(threadScheduler)
                .observeOn(postExecutionScheduler)
                .toSingle()
                .subscribe(subscriber);
    }

    public boolean hasErrors(BMResponse response) {
        return !response.getErrors().isEmpty();
    }

    public List<BMError> getErrorList(BMResponse response) {
        return response.getErrors();
    }

    /**
     * The one-element list gives a thrown failure the same shape as a server envelope's errors.
     */
    public List<BMError> getErrorsList(Exception exception) {
        List<BMError> errors = new ArrayList<>();
        errors.add(BMError.fromThrowable(exception));
        return errors;
    }

    public interface RequestValues {
    }

    public static class EmptyRequestValues implements RequestValues {
    }
}
