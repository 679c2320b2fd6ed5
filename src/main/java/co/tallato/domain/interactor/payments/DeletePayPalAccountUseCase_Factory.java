/*
 * Creates DeletePayPalAccountUseCase instances from a payments repository, two RxJava schedulers
 * and the Android Application, each behind its own provider. Callers build the factory once with
 * create() or the constructor. Each later get() resolves all four providers and constructs a new
 * use case, and the factory adds no logic of its own.
 */
package co.tallato.domain.interactor.payments;

import android.app.Application;

import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class DeletePayPalAccountUseCase_Factory implements Factory<DeletePayPalAccountUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public DeletePayPalAccountUseCase_Factory(Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DeletePayPalAccountUseCase get() {
    return new DeletePayPalAccountUseCase(paymentsRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  /**
   * Calls no provider, so building the factory cannot fail because a dependency cannot be
   * resolved; such failures appear only in get().
   */
  public static DeletePayPalAccountUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new DeletePayPalAccountUseCase_Factory(paymentsRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
