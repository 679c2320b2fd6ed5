/*
 * Builds DeleteAutoLoadForWalletUseCase objects for injection. It takes one provider each for the
 * payments repository, the subscribe scheduler, the observe scheduler and the Application. The
 * providers are stored at construction or through create(). get() resolves them in declaration
 * order and passes them straight to the use case constructor, so the factory keeps no further
 * state.
 */
package co.tallato.domain.interactor.payments;

import android.app.Application;

import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class DeleteAutoLoadForWalletUseCase_Factory implements Factory<DeleteAutoLoadForWalletUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  /**
   * Both scheduler fields have the type Provider<Scheduler>, so their roles rest only on position.
   * A transposed argument anywhere in this class would not be a compile error.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public DeleteAutoLoadForWalletUseCase_Factory(Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public DeleteAutoLoadForWalletUseCase get() {
    return new DeleteAutoLoadForWalletUseCase(paymentsRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static DeleteAutoLoadForWalletUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new DeleteAutoLoadForWalletUseCase_Factory(paymentsRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
