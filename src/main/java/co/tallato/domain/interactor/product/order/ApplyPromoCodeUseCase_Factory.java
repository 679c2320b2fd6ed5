/*
 * Builds ApplyPromoCodeUseCase objects for dependency injection. Four Providers are stored at
 * construction: product repository, subscriber scheduler, observer scheduler and Application. get
 * resolves them one by one and hands the results to a new use case. The factory caches nothing, so
 * repeated get calls never return the same object.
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
public final class ApplyPromoCodeUseCase_Factory implements Factory<ApplyPromoCodeUseCase> {
  private final Provider<ProductRepository> productRepositoryProvider;

  // The two scheduler fields share a type; keeping them in this order is what lets get pass each
  // one to the right constructor slot.
  private final Provider<Scheduler> subscriberSchedulerProvider;

  private final Provider<Scheduler> observerSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public ApplyPromoCodeUseCase_Factory(Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
    this.subscriberSchedulerProvider = subscriberSchedulerProvider;
    this.observerSchedulerProvider = observerSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  // An exception from any provider stops construction before later providers are asked for a
  // value.
  @Override
  public ApplyPromoCodeUseCase get() {
    return new ApplyPromoCodeUseCase(productRepositoryProvider.get(), subscriberSchedulerProvider.get(), observerSchedulerProvider.get(), applicationProvider.get());
  }

  // Forwards to the constructor in the same argument order without validating the providers.
  public static ApplyPromoCodeUseCase_Factory create(
      Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    return new ApplyPromoCodeUseCase_Factory(productRepositoryProvider, subscriberSchedulerProvider, observerSchedulerProvider, applicationProvider);
  }
}
