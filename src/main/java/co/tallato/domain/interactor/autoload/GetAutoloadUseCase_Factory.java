/*
 * Supplies GetAutoloadUseCase objects to Dagger by holding providers for a ManageRepository, two
 * Schedulers and the Application. Nothing is resolved at construction time; values are fetched
 * from the providers only when get runs. A provider given as null therefore fails with a
 * NullPointerException at that point rather than here.
 */
package co.tallato.domain.interactor.autoload;

import android.app.Application;

import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class GetAutoloadUseCase_Factory implements Factory<GetAutoloadUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public GetAutoloadUseCase_Factory(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    this.manageRepositoryProvider = manageRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public GetAutoloadUseCase get() {
    // Each call yields a fresh use case, with arguments in constructor order. The subscribe and
    // observe Scheduler providers have the same type, so their order here is the only thing that
    // tells them apart.
    return new GetAutoloadUseCase(
        manageRepositoryProvider.get(),
        subscribeSchedulerProvider.get(),
        observeSchedulerProvider.get(),
        applicationProvider.get());
  }

  public static GetAutoloadUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new GetAutoloadUseCase_Factory(
        manageRepositoryProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        applicationProvider);
  }
}
