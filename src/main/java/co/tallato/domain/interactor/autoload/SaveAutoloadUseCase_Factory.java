/*
 * Hands out SaveAutoloadUseCase objects as a Dagger Factory. It stores four providers:
 * ManageRepository, a subscribe Scheduler, an observe Scheduler and the Application. They are set
 * by the constructor or by create, which only forwards to the constructor, and get reads one value
 * from each to build the use case.
 */
package co.tallato.domain.interactor.autoload;

import android.app.Application;

import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class SaveAutoloadUseCase_Factory implements Factory<SaveAutoloadUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public SaveAutoloadUseCase_Factory(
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
  public SaveAutoloadUseCase get() {
    // A new SaveAutoloadUseCase results from every call. Arguments are positional, and since both
    // schedulers are typed Scheduler, reordering the two would compile yet hand each scheduler the
    // other's role.
    return new SaveAutoloadUseCase(
        manageRepositoryProvider.get(),
        subscribeSchedulerProvider.get(),
        observeSchedulerProvider.get(),
        applicationProvider.get());
  }

  public static SaveAutoloadUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new SaveAutoloadUseCase_Factory(
        manageRepositoryProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        applicationProvider);
  }
}
