/*
 * Builds GetAutoLoadForWalletUseCase instances from a payments repository, a subscribe scheduler,
 * an observe scheduler and the Application, each reached through a provider. The factory only
 * stores these providers. get() resolves each one once per call and hands the four values to a new
 * use case.
 */
package co.tallato.domain.interactor.payments;

import android.app.Application;

import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class GetAutoLoadForWalletUseCase_Factory implements Factory<GetAutoLoadForWalletUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public GetAutoLoadForWalletUseCase_Factory(Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public GetAutoLoadForWalletUseCase get() {
    // Argument order must match the use case constructor exactly. Because both schedulers have the
    // same type, a mismatch there would not be caught at compile time.
    return new GetAutoLoadForWalletUseCase(paymentsRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static GetAutoLoadForWalletUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new GetAutoLoadForWalletUseCase_Factory(paymentsRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
