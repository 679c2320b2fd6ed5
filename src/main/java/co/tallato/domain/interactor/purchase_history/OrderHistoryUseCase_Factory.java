/*
 * Produces OrderHistoryUseCase objects from four providers kept at construction: the order-history
 * repository, the subscribe and observe schedulers, and the Application. The constructor and
 * create build the same factory. The get method is the one point where the providers are called
 * and a use case is assembled.
 */
package co.tallato.domain.interactor.purchase_history;

import android.app.Application;

import co.tallato.domain.repository.OrderHistoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class OrderHistoryUseCase_Factory implements Factory<OrderHistoryUseCase> {
  private final Provider<OrderHistoryRepository> orderHistoryRepositoryProvider;

  /**
   * Only position separates this field from observeSchedulerProvider, since both are
   * Provider<Scheduler>. Argument order in create and in the constructor must match.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public OrderHistoryUseCase_Factory(
      Provider<OrderHistoryRepository> orderHistoryRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    this.orderHistoryRepositoryProvider = orderHistoryRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public OrderHistoryUseCase get() {
    // Draws one value from each provider per call and returns a fresh use case; this class keeps
    // none of those values.
    return new OrderHistoryUseCase(orderHistoryRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static OrderHistoryUseCase_Factory create(
      Provider<OrderHistoryRepository> orderHistoryRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new OrderHistoryUseCase_Factory(orderHistoryRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
