/*
 * Provides SubmitVoucherCode instances to Dagger. Four providers are stored at construction: the
 * authentication repository, a subscribe scheduler, an observe scheduler and the Application. Each
 * get() draws one value from every provider and hands them positionally to a new
 * SubmitVoucherCode.
 */
package co.tallato.domain.interactor.authentication;

import android.app.Application;

import co.tallato.domain.repository.AuthenticationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class SubmitVoucherCode_Factory
    implements Factory<SubmitVoucherCode> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  /**
   * Paired with the subscribe scheduler provider by type, so the two must stay in this order in
   * both the constructor and get().
   */
  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public SubmitVoucherCode_Factory(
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
   * Resolving the providers here defers their work until a voucher use case is actually requested.
   */
  @Override
  public SubmitVoucherCode get() {
    return new SubmitVoucherCode(
        authenticationRepositoryProvider.get(),
        subscribeSchedulerProvider.get(),
        observeSchedulerProvider.get(),
        applicationProvider.get());
  }

  /**
   * Static alternative to the constructor with the same parameters and order.
   */
  public static SubmitVoucherCode_Factory create(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new SubmitVoucherCode_Factory(
        authenticationRepositoryProvider,
        subscribeSchedulerProvider,
        observeSchedulerProvider,
        applicationProvider);
  }
}
