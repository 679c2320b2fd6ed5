/*
 * Creates MakePaymentUseCase objects from four Providers: product repository, subscriber and
 * observer schedulers, and Application. The providers are stored once and resolved again on every
 * get, so each call yields a new use case. This factory can itself be passed as a
 * Provider<MakePaymentUseCase>, which is the form in which the card purchase factory receives its
 * payment step.
 */
package co.tallato.domain.interactor.product.order;

import android.app.Application;

import co.tallato.domain.repository.ProductRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class MakePaymentUseCase_Factory implements Factory<MakePaymentUseCase> {
  private final Provider<ProductRepository> productRepositoryProvider;

  // Shares its type with observerSchedulerProvider; argument order is the only thing keeping the
  // two schedulers in their intended roles.
  private final Provider<Scheduler> subscriberSchedulerProvider;

  private final Provider<Scheduler> observerSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public MakePaymentUseCase_Factory(Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
    this.subscriberSchedulerProvider = subscriberSchedulerProvider;
    this.observerSchedulerProvider = observerSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  // Providers are called left to right; if one throws, no use case is built.
  @Override
  public MakePaymentUseCase get() {
    return new MakePaymentUseCase(productRepositoryProvider.get(), subscriberSchedulerProvider.get(), observerSchedulerProvider.get(), applicationProvider.get());
  }

  // Static wrapper around the constructor that keeps its parameter order and adds no checks.
  public static MakePaymentUseCase_Factory create(
      Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    return new MakePaymentUseCase_Factory(productRepositoryProvider, subscriberSchedulerProvider, observerSchedulerProvider, applicationProvider);
  }
}
