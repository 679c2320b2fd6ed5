/*
 * Creates GetWalletLoadMoneyConfigUseCase instances from four providers: the payments repository,
 * the subscribe scheduler, the observe scheduler and the Application. The providers are fixed
 * once, by the constructor or create(). Each get() resolves every one of them in order and builds
 * a new use case, and the factory holds no other data.
 */
package co.tallato.domain.interactor.payments;

import android.app.Application;

import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class GetWalletLoadMoneyConfigUseCase_Factory implements Factory<GetWalletLoadMoneyConfigUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  /**
   * This provider and observeSchedulerProvider have the same type and differ only by position.
   * Reordering the parameters in any member here would compile yet swap the schedulers' roles in
   * the use case.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public GetWalletLoadMoneyConfigUseCase_Factory(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public GetWalletLoadMoneyConfigUseCase get() {
    // Each call builds a separate use case and resolves each of the four providers exactly once.
    return new GetWalletLoadMoneyConfigUseCase(paymentsRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static GetWalletLoadMoneyConfigUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new GetWalletLoadMoneyConfigUseCase_Factory(paymentsRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
