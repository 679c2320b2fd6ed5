/*
 * Supplies DeletePaymentMethodUseCase objects to dependency injection from four providers: the
 * payments repository, a subscribe scheduler, an observe scheduler and the Application. They are
 * captured once. Every get() resolves them left to right and wraps them in a new use case, with no
 * state kept between calls.
 */
package co.tallato.domain.interactor.payments;

import android.app.Application;

import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class DeletePaymentMethodUseCase_Factory implements Factory<DeletePaymentMethodUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  /**
   * Its type matches observeSchedulerProvider, so only parameter position decides which scheduler
   * plays which role. Swapping the two would compile but change which scheduler the use case uses
   * for each role.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public DeletePaymentMethodUseCase_Factory(Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DeletePaymentMethodUseCase get() {
    return new DeletePaymentMethodUseCase(paymentsRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static DeletePaymentMethodUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new DeletePaymentMethodUseCase_Factory(paymentsRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
