/*
 * Supplies CreateOrderUseCase objects through Providers for the product repository, two schedulers
 * and the Application. Construction only records the providers. On each get, all four are resolved
 * left to right and passed to a new use case. Because the class is itself a Factory, an instance
 * can serve as the CreateOrderUseCase provider needed by other factories, such as the card
 * purchase one.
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
public final class CreateOrderUseCase_Factory implements Factory<CreateOrderUseCase> {
  private final Provider<ProductRepository> productRepositoryProvider;

  // Subscriber and observer schedulers are distinguished only by position, since both fields are
  // Provider<Scheduler>.
  private final Provider<Scheduler> subscriberSchedulerProvider;

  private final Provider<Scheduler> observerSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public CreateOrderUseCase_Factory(Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
    this.subscriberSchedulerProvider = subscriberSchedulerProvider;
    this.observerSchedulerProvider = observerSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  // Each call creates a new use case; nothing is remembered between calls.
  @Override
  public CreateOrderUseCase get() {
    return new CreateOrderUseCase(productRepositoryProvider.get(), subscriberSchedulerProvider.get(), observerSchedulerProvider.get(), applicationProvider.get());
  }

  // Same as the constructor, offered as a static creation method.
  public static CreateOrderUseCase_Factory create(
      Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider) {
    return new CreateOrderUseCase_Factory(productRepositoryProvider, subscriberSchedulerProvider, observerSchedulerProvider, applicationProvider);
  }
}
