/*
 * Creates SubscriptionsUseCase objects for Dagger from a subscriptions repository provider, two
 * Scheduler providers and an Application provider. The providers are held unchanged from
 * construction, whether they arrive through the constructor or the static create(), and are first
 * read in get(), which builds a new use case on each call.
 */
package co.tallato.domain.interactor.subscriptions;

import android.app.Application;

import co.tallato.domain.repository.SubscriptionsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class SubscriptionsUseCase_Factory implements Factory<SubscriptionsUseCase> {
  private final Provider<SubscriptionsRepository> subscriptionsRepositoryProvider;

  /**
   * Both scheduler fields have the same type, so the compiler cannot catch them being swapped;
   * this one feeds the use case's subscribe-on argument.
   */
  private final Provider<Scheduler> subscribeOnSchedulerProvider;

  /**
   * Feeds the observe-on argument, the second of the two schedulers in every constructor and call.
   */
  private final Provider<Scheduler> observeOnSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public SubscriptionsUseCase_Factory(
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
   * Each call returns a separate instance; this factory keeps no cached use case.
   */
  @Override
  public SubscriptionsUseCase get() {
    return new SubscriptionsUseCase(
        subscriptionsRepositoryProvider.get(),
        subscribeOnSchedulerProvider.get(),
        observeOnSchedulerProvider.get(),
        applicationProvider.get());
  }

  public static SubscriptionsUseCase_Factory create(
      Provider<SubscriptionsRepository> subscriptionsRepositoryProvider,
      Provider<Scheduler> subscribeOnSchedulerProvider,
      Provider<Scheduler> observeOnSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new SubscriptionsUseCase_Factory(
        subscriptionsRepositoryProvider,
        subscribeOnSchedulerProvider,
        observeOnSchedulerProvider,
        applicationProvider);
  }
}
