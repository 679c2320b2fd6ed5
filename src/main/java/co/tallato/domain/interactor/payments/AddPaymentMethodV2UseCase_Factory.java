/*
 * Produces AddPaymentMethodV2UseCase objects from four providers: the payments repository, two
 * schedulers and the Application. The constructor and create() only store the providers. The
 * dependencies are resolved one after another inside get(), and each call builds a separate use
 * case from whatever the providers return at that moment.
 */
package co.tallato.domain.interactor.payments;

import android.app.Application;

import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class AddPaymentMethodV2UseCase_Factory implements Factory<AddPaymentMethodV2UseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public AddPaymentMethodV2UseCase_Factory(Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public AddPaymentMethodV2UseCase get() {
    // The subscribe scheduler goes before the observe scheduler. Both arguments have the same
    // type, so reversing them here would compile without complaint.
    return new AddPaymentMethodV2UseCase(paymentsRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static AddPaymentMethodV2UseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new AddPaymentMethodV2UseCase_Factory(paymentsRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
