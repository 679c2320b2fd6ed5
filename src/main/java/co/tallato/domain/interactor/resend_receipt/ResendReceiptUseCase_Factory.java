/*
 * Produces ResendReceiptUseCase objects from four providers: the resend-receipt repository, the
 * subscribe and observe schedulers, and the Application. The providers are only stored when the
 * factory is built, directly or through create. They are asked for values each time get runs, and
 * each call returns a new use case.
 */
package co.tallato.domain.interactor.resend_receipt;

import android.app.Application;

import co.tallato.domain.repository.ResendReceiptRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class ResendReceiptUseCase_Factory implements Factory<ResendReceiptUseCase> {
  private final Provider<ResendReceiptRepository> resendReceiptRepositoryProvider;

  /**
   * This shares the type Provider<Scheduler> with the next field, so the compiler cannot catch the
   * two being passed in reverse order.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public ResendReceiptUseCase_Factory(
      Provider<ResendReceiptRepository> resendReceiptRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    this.resendReceiptRepositoryProvider = resendReceiptRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public ResendReceiptUseCase get() {
    // Nothing is cached here, so whether calls share a repository or schedulers depends on the
    // providers.
    return new ResendReceiptUseCase(resendReceiptRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static ResendReceiptUseCase_Factory create(
      Provider<ResendReceiptRepository> resendReceiptRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new ResendReceiptUseCase_Factory(resendReceiptRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
