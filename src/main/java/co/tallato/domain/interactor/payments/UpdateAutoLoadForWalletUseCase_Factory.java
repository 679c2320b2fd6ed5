/*
 * Creates UpdateAutoLoadForWalletUseCase objects for dependency injection from four stored
 * Providers: a payments repository, two schedulers and the Application. Nothing is resolved when
 * the factory is built; every get call asks each provider for a value and passes them in
 * constructor order to a new use case. Sharing between use cases is decided by the providers
 * themselves, not by this class.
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
public final class UpdateAutoLoadForWalletUseCase_Factory implements Factory<UpdateAutoLoadForWalletUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  // Same type as observerSchedulerProvider, so mixing up the two arguments is not caught at
  // compile time and silently swaps the subscribe and observe roles.
  private final Provider<Scheduler> subscriberSchedulerProvider;

  private final Provider<Scheduler> observerSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public UpdateAutoLoadForWalletUseCase_Factory(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.subscriberSchedulerProvider = subscriberSchedulerProvider;
    this.observerSchedulerProvider = observerSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  // If any provider throws, providers later in the list are not called and no use case is
  // returned.
  @Override
  public UpdateAutoLoadForWalletUseCase get() {
    return new UpdateAutoLoadForWalletUseCase(paymentsRepositoryProvider.get(), subscriberSchedulerProvider.get(), observerSchedulerProvider.get(), applicationProvider.get());
  }

  // Equivalent to calling the constructor directly; it exists so callers can build the factory
  // without naming the constructor.
  public static UpdateAutoLoadForWalletUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    return new UpdateAutoLoadForWalletUseCase_Factory(paymentsRepositoryProvider, subscriberSchedulerProvider, observerSchedulerProvider, applicationProvider);
  }
}
