/*
 * Supplies DeleteAccountUseCase to Dagger. It holds providers for the authentication repository,
 * two schedulers and the Application. On every get() it asks each provider for a value and passes
 * the four values positionally into a new use case: repository, subscribe scheduler, observe
 * scheduler, Application.
 */
package co.tallato.domain.interactor.authentication;

import android.app.Application;

import co.tallato.domain.repository.AuthenticationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class DeleteAccountUseCase_Factory
    implements Factory<DeleteAccountUseCase> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  /**
   * The observe scheduler is the third argument in get(). Because both scheduler providers have
   * the same type, the compiler cannot catch a mix-up with the second.
   */
  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public DeleteAccountUseCase_Factory(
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
   * Builds the use case lazily at this call rather than at factory construction, so providers are
   * not touched until a use case is requested.
   */
  @Override
  public DeleteAccountUseCase get() {
    return new DeleteAccountUseCase(
        authenticationRepositoryProvider.get(),
        subscribeSchedulerProvider.get(),
        observeSchedulerProvider.get(),
        applicationProvider.get());
  }

  /**
   * Static shortcut to the constructor with the same argument order.
   */
  public static DeleteAccountUseCase_Factory create(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new DeleteAccountUseCase_Factory(
        authenticationRepositoryProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        applicationProvider);
  }
}
