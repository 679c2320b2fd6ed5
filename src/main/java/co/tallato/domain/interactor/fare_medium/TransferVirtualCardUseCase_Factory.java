/*
 * Makes TransferVirtualCardUseCase instances available to Dagger. It keeps four providers: the
 * FareMediumRepository, a subscribe Scheduler, an observe Scheduler and the Application. They are
 * set once through the constructor or through create, which just forwards. get then draws one
 * value from each provider and hands all four to a new use case, in the same order as the fields.
 */
package co.tallato.domain.interactor.fare_medium;

import android.app.Application;

import co.tallato.domain.repository.FareMediumRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class TransferVirtualCardUseCase_Factory
    implements Factory<TransferVirtualCardUseCase> {
  private final Provider<FareMediumRepository> fareMediumRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public TransferVirtualCardUseCase_Factory(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    this.fareMediumRepositoryProvider = fareMediumRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TransferVirtualCardUseCase get() {
    // Because both Scheduler parameters share one type, only position separates subscribe from
    // observe here, and a reordering would still compile.
    return new TransferVirtualCardUseCase(
        fareMediumRepositoryProvider.get(),
        subscribeSchedulerProvider.get(),
        observeSchedulerProvider.get(),
        applicationProvider.get());
  }

  /**
   * create is interchangeable with the constructor.
   */
  public static TransferVirtualCardUseCase_Factory create(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new TransferVirtualCardUseCase_Factory(
        fareMediumRepositoryProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        applicationProvider);
  }
}
