/*
 * Builds GetPaymentUrlUseCase objects on demand from five providers: a product repository, two
 * schedulers, the Application and a MakePaymentUseCase. The providers are stored when the factory
 * is built, through the constructor or the static create method. Each get call then draws one
 * value from every provider and passes them to a new use case.
 */
package co.tallato.domain.interactor.product.order.ideal;

import android.app.Application;

import co.tallato.domain.interactor.product.order.MakePaymentUseCase;
import co.tallato.domain.repository.ProductRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class GetPaymentUrlUseCase_Factory implements Factory<GetPaymentUrlUseCase> {
  private final Provider<ProductRepository> productRepositoryProvider;

  /**
   * This has the same type as the observe provider, so only argument position in the constructor
   * and in create tells the two schedulers apart. Swapping them still compiles and silently
   * exchanges their roles.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  private final Provider<MakePaymentUseCase> makePaymentUseCaseProvider;

  public GetPaymentUrlUseCase_Factory(Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider,
      Provider<MakePaymentUseCase> makePaymentUseCaseProvider) {
    this.productRepositoryProvider = productRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
    this.makePaymentUseCaseProvider = makePaymentUseCaseProvider;
  }

  @Override
  public GetPaymentUrlUseCase get() {
    // Returns a new use case on every call and keeps no instance, so any sharing of the
    // repository, schedulers or MakePaymentUseCase depends on what the providers return.
    return new GetPaymentUrlUseCase(productRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get(), makePaymentUseCaseProvider.get());
  }

  public static GetPaymentUrlUseCase_Factory create(
      Provider<ProductRepository> productRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider,
      Provider<MakePaymentUseCase> makePaymentUseCaseProvider) {
    return new GetPaymentUrlUseCase_Factory(productRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider, makePaymentUseCaseProvider);
  }
}
