/*
 * Supplies GetAllVirtualCardsUseCase instances to Dagger, wiring a FareMediumRepository, two
 * Schedulers and the Application into each one. The providers are stored unchecked by the
 * constructor or by create, and nothing is requested from them until get runs. Any provider
 * failure or null provider therefore surfaces on that first get rather than when the factory is
 * built.
 */
package co.tallato.domain.interactor.fare_medium;

import android.app.Application;

import co.tallato.domain.repository.FareMediumRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class GetAllVirtualCardsUseCase_Factory implements Factory<GetAllVirtualCardsUseCase> {
  private final Provider<FareMediumRepository> fareMediumRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public GetAllVirtualCardsUseCase_Factory(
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
  public GetAllVirtualCardsUseCase get() {
    // Each get builds a new use case. The subscribe Scheduler must stay ahead of the observe
    // Scheduler, because both have the same type and the compiler would not notice a swap.
    return new GetAllVirtualCardsUseCase(
        fareMediumRepositoryProvider.get(),
        subscribeSchedulerProvider.get(),
        observeSchedulerProvider.get(),
        applicationProvider.get());
  }

  public static GetAllVirtualCardsUseCase_Factory create(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new GetAllVirtualCardsUseCase_Factory(
        fareMediumRepositoryProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        applicationProvider);
  }
}
