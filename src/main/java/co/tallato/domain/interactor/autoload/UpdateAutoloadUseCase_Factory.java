/*
 * Creates UpdateAutoloadUseCase instances for Dagger. The factory keeps only its four providers
 * and no other state, so one factory can serve any number of get calls. Each call asks the
 * ManageRepository, both Scheduler and Application providers for a value and passes them straight
 * into the use case constructor.
 */
package co.tallato.domain.interactor.autoload;

import android.app.Application;

import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class UpdateAutoloadUseCase_Factory implements Factory<UpdateAutoloadUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public UpdateAutoloadUseCase_Factory(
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
  public UpdateAutoloadUseCase get() {
    // Argument order must match the UpdateAutoloadUseCase constructor; with two Scheduler
    // parameters the compiler cannot catch a swap of subscribe and observe.
    return new UpdateAutoloadUseCase(
        manageRepositoryProvider.get(),
        subscribeSchedulerProvider.get(),
        observeSchedulerProvider.get(),
        applicationProvider.get());
  }

  /**
   * create is equivalent to calling the constructor with the same providers.
   */
  public static UpdateAutoloadUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new UpdateAutoloadUseCase_Factory(
        manageRepositoryProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        applicationProvider);
  }
}
