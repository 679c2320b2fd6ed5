/*
 * Dagger factory that produces TicketHistoryUseCase from four providers: the ticket history
 * repository, a subscribe-on Scheduler, an observe-on Scheduler and the Application. get() reads
 * all four providers and returns a new use case each time, and the factory keeps no other state.
 */
package co.tallato.domain.interactor.ticket_history;

import android.app.Application;

import co.tallato.domain.repository.TicketHistoryRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class TicketHistoryUseCase_Factory implements Factory<TicketHistoryUseCase> {
  private final Provider<TicketHistoryRepository> ticketHistoryRepositoryProvider;

  /**
   * Must supply the scheduler meant for subscribing. It is passed second to the use case, ahead of
   * the observe-on scheduler, and because both share the Scheduler type a mix-up would not fail to
   * compile.
   */
  private final Provider<Scheduler> subscribeOnSchedulerProvider;

  private final Provider<Scheduler> observeOnSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public TicketHistoryUseCase_Factory(
      Provider<TicketHistoryRepository> ticketHistoryRepositoryProvider,
      Provider<Scheduler> subscribeOnSchedulerProvider,
      Provider<Scheduler> observeOnSchedulerProvider,
      Provider<Application> applicationProvider) {
    this.ticketHistoryRepositoryProvider = ticketHistoryRepositoryProvider;
    this.subscribeOnSchedulerProvider = subscribeOnSchedulerProvider;
    this.observeOnSchedulerProvider = observeOnSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TicketHistoryUseCase get() {
    return new TicketHistoryUseCase(
        ticketHistoryRepositoryProvider.get(),
        subscribeOnSchedulerProvider.get(),
        observeOnSchedulerProvider.get(),
        applicationProvider.get());
  }

  /**
   * Static helper equivalent to the public constructor, taking the providers in the same order.
   */
  public static TicketHistoryUseCase_Factory create(
      Provider<TicketHistoryRepository> ticketHistoryRepositoryProvider,
      Provider<Scheduler> subscribeOnSchedulerProvider,
      Provider<Scheduler> observeOnSchedulerProvider,
      Provider<Application> applicationProvider) {
    return new TicketHistoryUseCase_Factory(
        ticketHistoryRepositoryProvider,
        subscribeOnSchedulerProvider,
        observeOnSchedulerProvider,
        applicationProvider);
  }
}
