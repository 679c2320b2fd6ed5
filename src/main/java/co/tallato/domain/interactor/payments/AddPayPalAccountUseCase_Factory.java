/*
 * Builds AddPayPalAccountUseCase instances for injection from a payments repository, a subscribe
 * scheduler, an observe scheduler and the Application. The four providers are fixed at
 * construction. Each get() resolves all four in that order before calling the use case
 * constructor, and the factory holds nothing beyond those references.
 */
package co.tallato.domain.interactor.payments;

import android.app.Application;

import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class AddPayPalAccountUseCase_Factory implements Factory<AddPayPalAccountUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  /**
   * Shares its type with observeSchedulerProvider, so the compiler cannot catch the two being
   * swapped. Keep the constructor, create() and get() in the same parameter order.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public AddPayPalAccountUseCase_Factory(Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AddPayPalAccountUseCase get() {
    return new AddPayPalAccountUseCase(paymentsRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static AddPayPalAccountUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new AddPayPalAccountUseCase_Factory(paymentsRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
