/*
 * Builds ChangePasswordUseCase instances for Dagger from four providers: the authentication
 * repository, a subscribe scheduler, an observe scheduler and the Application. The constructor
 * only stores the providers. Each get() pulls one value from every provider and passes them, in
 * that fixed order, to a new use case.
 */
package co.tallato.domain.interactor.authentication;

import android.app.Application;

import co.tallato.domain.repository.AuthenticationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class ChangePasswordUseCase_Factory
    implements Factory<ChangePasswordUseCase> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  /**
   * This provider and the observe one share the Scheduler type, so only their position tells them
   * apart. Swapping them in the constructor or in get() would still compile but would exchange the
   * threads.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public ChangePasswordUseCase_Factory(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  /**
   * A new use case is made on every call. Whether its dependencies are shared depends on how each
   * provider is scoped.
   */
  @Override
  public ChangePasswordUseCase get() {
    return new ChangePasswordUseCase(
        authenticationRepositoryProvider.get(),
        subscribeSchedulerProvider.get(),
        observeSchedulerProvider.get(),
        applicationProvider.get());
  }

  /**
   * Static entry point that is equivalent to the constructor and takes the providers in the same
   * order.
   */
  public static ChangePasswordUseCase_Factory create(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new ChangePasswordUseCase_Factory(
        authenticationRepositoryProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        applicationProvider);
  }
}
