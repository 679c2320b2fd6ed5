/*
 * Supplies GetPayPalTokenUseCase objects from four providers: the product repository, the
 * subscribe and observe schedulers, and the Application. The factory combines one value from each
 * provider whenever get is called. It is built through either the public constructor or the
 * equivalent static create method.
 */
package co.tallato.domain.interactor.product.order.paypal;

import android.app.Application;

import co.tallato.domain.repository.ProductRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class GetPayPalTokenUseCase_Factory implements Factory<GetPayPalTokenUseCase> {
  private final Provider<ProductRepository> productRepositoryProvider;

  /**
   * This shares its type with observeSchedulerProvider, so the two are told apart only by their
   * order in the parameter lists.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public GetPayPalTokenUseCase_Factory(Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public GetPayPalTokenUseCase get() {
    // Each call asks every provider once, in parameter order, and builds a fresh use case from the
    // results.
    return new GetPayPalTokenUseCase(productRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static GetPayPalTokenUseCase_Factory create(
      Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new GetPayPalTokenUseCase_Factory(productRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
