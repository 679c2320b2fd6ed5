/*
 * Assembles CardPurchaseUseCase objects from seven Providers. Four of them, the product
 * repository, two schedulers and the Application, match those used by the simpler order use cases.
 * The other three supply a CreateOrderUseCase, a MakePaymentUseCase and a BMNetwork. Because the
 * factories for those two use cases are themselves Providers, they can be passed in here, so one
 * get call can build the order and payment use cases too. Those nested objects are new or shared
 * depending on the providers passed in, not on this class.
 */
package co.tallato.domain.interactor.product.order.card;

import android.app.Application;

import co.tallato.domain.interactor.product.order.CreateOrderUseCase;
import co.tallato.domain.interactor.product.order.MakePaymentUseCase;
import co.tallato.domain.repository.ProductRepository;
import co.tallato.sdk.network_impl.BMNetwork;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CardPurchaseUseCase_Factory implements Factory<CardPurchaseUseCase> {
  private final Provider<ProductRepository> productRepositoryProvider;

  // Same type as observerSchedulerProvider, so swapping these two constructor arguments compiles
  // without error but wires the schedulers into the wrong roles.
  private final Provider<Scheduler> subscriberSchedulerProvider;

  private final Provider<Scheduler> observerSchedulerProvider;

  private final Provider<Application> applicationProvider;

  // Asked for a value on every get, so each card purchase receives whatever this provider returns
  // at that moment: a new instance if it is an unscoped factory, or a shared one if it is scoped.
  private final Provider<CreateOrderUseCase> createOrderUseCaseProvider;

  private final Provider<MakePaymentUseCase> makePaymentUseCaseProvider;

  private final Provider<BMNetwork> bmNetworkProvider;

  public CardPurchaseUseCase_Factory(Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider,
      Provider<CreateOrderUseCase> createOrderUseCaseProvider,
      Provider<MakePaymentUseCase> makePaymentUseCaseProvider,
      Provider<BMNetwork> bmNetworkProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
    this.subscriberSchedulerProvider = subscriberSchedulerProvider;
    this.observerSchedulerProvider = observerSchedulerProvider;
    this.applicationProvider = applicationProvider;
    this.createOrderUseCaseProvider = createOrderUseCaseProvider;
    this.makePaymentUseCaseProvider = makePaymentUseCaseProvider;
    this.bmNetworkProvider = bmNetworkProvider;
  }

  // Arguments are evaluated left to right, so createOrderUseCaseProvider runs before
  // makePaymentUseCaseProvider and bmNetworkProvider. A failure in any provider stops the call
  // before later providers run, and no CardPurchaseUseCase is returned.
  @Override
  public CardPurchaseUseCase get() {
    return new CardPurchaseUseCase(productRepositoryProvider.get(), subscriberSchedulerProvider.get(), observerSchedulerProvider.get(), applicationProvider.get(), createOrderUseCaseProvider.get(), makePaymentUseCaseProvider.get(), bmNetworkProvider.get());
  }

  // Takes the seven providers in the same order as the constructor; a null provider is not
  // rejected here and only fails when get calls it.
  public static CardPurchaseUseCase_Factory create(
      Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscriberSchedulerProvider,
      Provider<Scheduler> observerSchedulerProvider, Provider<Application> applicationProvider,
      Provider<CreateOrderUseCase> createOrderUseCaseProvider,
      Provider<MakePaymentUseCase> makePaymentUseCaseProvider,
      Provider<BMNetwork> bmNetworkProvider) {
    return new CardPurchaseUseCase_Factory(productRepositoryProvider, subscriberSchedulerProvider, observerSchedulerProvider, applicationProvider, createOrderUseCaseProvider, makePaymentUseCaseProvider, bmNetworkProvider);
  }
}
