/*
 * Builds DeleteAutoloadUseCase instances for Dagger from four providers: a ManageRepository, two
 * Schedulers and the Application. The providers are captured once, either in the constructor or
 * through the static create method. Each get call then pulls one value from every provider and
 * passes them into a new use case.
 */
package co.tallato.domain.interactor.autoload;

import android.app.Application;

import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class DeleteAutoloadUseCase_Factory implements Factory<DeleteAutoloadUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public DeleteAutoloadUseCase_Factory(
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
  public DeleteAutoloadUseCase get() {
    // Every call constructs a new DeleteAutoloadUseCase. Both Scheduler arguments have the same
    // type, so only their position keeps the subscribe and observe schedulers apart, and swapping
    // them would still compile.
    return new DeleteAutoloadUseCase(
        manageRepositoryProvider.get(),
        subscribeSchedulerProvider.get(),
        observeSchedulerProvider.get(),
        applicationProvider.get());
  }

  public static DeleteAutoloadUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new DeleteAutoloadUseCase_Factory(
        manageRepositoryProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        applicationProvider);
  }
}
