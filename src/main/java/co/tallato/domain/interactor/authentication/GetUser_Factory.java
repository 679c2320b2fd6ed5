/*
 * Creates GetUser objects for Dagger from four providers: the authentication repository, the
 * subscribe and observe schedulers, and the Application. The providers are kept from construction.
 * Every get() resolves each of them once and passes the results to a new GetUser in that
 * positional order.
 */
package co.tallato.domain.interactor.authentication;

import android.app.Application;

import co.tallato.domain.repository.AuthenticationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class GetUser_Factory
    implements Factory<GetUser> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  /**
   * Distinguished from the subscribe scheduler provider only by its slot, since both are typed
   * Provider<Scheduler>.
   */
  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public GetUser_Factory(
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
   * Each call yields a separate GetUser. Any sharing of its dependencies comes from the providers,
   * not from this factory.
   */
  @Override
  public GetUser get() {
    return new GetUser(
        authenticationRepositoryProvider.get(),
        subscribeSchedulerProvider.get(),
        observeSchedulerProvider.get(),
        applicationProvider.get());
  }

  /**
   * Static form of the constructor, accepting the same four providers in the same order.
   */
  public static GetUser_Factory create(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new GetUser_Factory(
        authenticationRepositoryProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        applicationProvider);
  }
}
