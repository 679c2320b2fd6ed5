/*
 * Dagger factory for CancelSubscriptionsUseCase that keeps four providers: the subscriptions
 * repository, two Scheduler providers and the Application. The two schedulers share one type, so
 * only their position tells them apart. The first is passed as the subscribe-on scheduler and the
 * second as the observe-on scheduler. Every get() call constructs a new use case from values drawn
 * from these providers at that time.
 */
package co.tallato.domain.interactor.subscriptions;

import android.app.Application;

import co.tallato.domain.repository.SubscriptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class CancelSubscriptionsUseCase_Factory
    implements Factory<CancelSubscriptionsUseCase> {
  private final Provider<SubscriptionsRepository> subscriptionsRepositoryProvider;

  private final Provider<Scheduler> subscribeOnSchedulerProvider;

  private final Provider<Scheduler> observeOnSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public CancelSubscriptionsUseCase_Factory(
      Provider<SubscriptionsRepository> subscriptionsRepositoryProvider,
      Provider<Scheduler> subscribeOnSchedulerProvider,
      Provider<Scheduler> observeOnSchedulerProvider,
      Provider<Application> applicationProvider) {
    this.subscriptionsRepositoryProvider = subscriptionsRepositoryProvider;
    this.subscribeOnSchedulerProvider = subscribeOnSchedulerProvider;
    this.observeOnSchedulerProvider = observeOnSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  /**
   * Argument order must stay repository, subscribe-on scheduler, observe-on scheduler,
   * application; swapping the two schedulers would still compile because both are Scheduler.
   */
  @Override
  public CancelSubscriptionsUseCase get() {
    return new CancelSubscriptionsUseCase(
        subscriptionsRepositoryProvider.get(),
        subscribeOnSchedulerProvider.get(),
        observeOnSchedulerProvider.get(),
        applicationProvider.get());
  }

  public static CancelSubscriptionsUseCase_Factory create(
      Provider<SubscriptionsRepository> subscriptionsRepositoryProvider,
      Provider<Scheduler> subscribeOnSchedulerProvider,
      Provider<Scheduler> observeOnSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new CancelSubscriptionsUseCase_Factory(
        subscriptionsRepositoryProvider,
        subscribeOnSchedulerProvider,
        observeOnSchedulerProvider,
        applicationProvider);
  }
}
