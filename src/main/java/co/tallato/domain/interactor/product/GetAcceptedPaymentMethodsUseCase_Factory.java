/*
 * Produces GetAcceptedPaymentMethodsUseCase objects from a product repository, two schedulers and
 * the Application, each held as a Provider. The constructor and create only store the providers.
 * get resolves all four on every call and builds a new use case, so the instances differ from call
 * to call even when the providers return shared objects.
 */
package co.tallato.domain.interactor.product;

import android.app.Application;

import co.tallato.domain.repository.ProductRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class GetAcceptedPaymentMethodsUseCase_Factory implements Factory<GetAcceptedPaymentMethodsUseCase> {
  private final Provider<ProductRepository> productRepositoryProvider;

  // Both scheduler providers have type Provider<Scheduler>; their order here must match the use
  // case's parameters, because the compiler cannot tell them apart.
  private final Provider<Scheduler> subscriberSchedulerProvider;

  private final Provider<Scheduler> observerSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public GetAcceptedPaymentMethodsUseCase_Factory(Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
    this.subscriberSchedulerProvider = subscriberSchedulerProvider;
    this.observerSchedulerProvider = observerSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  // Calls each provider exactly once per invocation, in field order, then constructs the use case.
  @Override
  public GetAcceptedPaymentMethodsUseCase get() {
    return new GetAcceptedPaymentMethodsUseCase(productRepositoryProvider.get(), subscriberSchedulerProvider.get(), observerSchedulerProvider.get(), applicationProvider.get());
  }

  // Static entry point that forwards its arguments unchanged to the constructor; passing null only
  // fails later, inside get.
  public static GetAcceptedPaymentMethodsUseCase_Factory create(Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    return new GetAcceptedPaymentMethodsUseCase_Factory(productRepositoryProvider, subscriberSchedulerProvider, observerSchedulerProvider, applicationProvider);
  }
}
