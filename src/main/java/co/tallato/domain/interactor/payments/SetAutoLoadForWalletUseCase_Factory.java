/*
 * Supplies SetAutoLoadForWalletUseCase objects to dependency injection. The constructor or the
 * static create stores four Providers, and each get call asks every one of them for a value and
 * passes the four values into a new use case. The factory keeps no other state, so whether use
 * cases share a repository, scheduler or Application depends only on the providers passed in.
 */
package co.tallato.domain.interactor.payments;

import android.app.Application;

import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class SetAutoLoadForWalletUseCase_Factory implements Factory<SetAutoLoadForWalletUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  // Subscriber and observer schedulers share one type, so only their position tells them apart;
  // swapping the two providers still compiles but gives each role the other's scheduler.
  private final Provider<Scheduler> subscriberSchedulerProvider;

  private final Provider<Scheduler> observerSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public SetAutoLoadForWalletUseCase_Factory(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.subscriberSchedulerProvider = subscriberSchedulerProvider;
    this.observerSchedulerProvider = observerSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  // Each call builds a new use case, and the providers are called left to right in this argument
  // order.
  @Override
  public SetAutoLoadForWalletUseCase get() {
    return new SetAutoLoadForWalletUseCase(paymentsRepositoryProvider.get(), subscriberSchedulerProvider.get(), observerSchedulerProvider.get(), applicationProvider.get());
  }

  // Static counterpart of the constructor with the same parameter order and no checks; a null
  // provider fails only when get dereferences it.
  public static SetAutoLoadForWalletUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    return new SetAutoLoadForWalletUseCase_Factory(paymentsRepositoryProvider, subscriberSchedulerProvider, observerSchedulerProvider, applicationProvider);
  }
}
