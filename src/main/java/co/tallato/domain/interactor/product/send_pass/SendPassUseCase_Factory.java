/*
 * Supplies SendPassUseCase objects from four stored providers: the send-pass repository, the
 * subscribe and observe schedulers, and the Application. Building the factory, directly or through
 * create, only keeps the providers. No value is requested until get runs.
 */
package co.tallato.domain.interactor.product.send_pass;

import android.app.Application;

import co.tallato.domain.repository.SendPassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class SendPassUseCase_Factory implements Factory<SendPassUseCase> {
  private final Provider<SendPassRepository> sendPassRepositoryProvider;

  /**
   * This is typed the same as the observe provider, so passing the schedulers in swapped order
   * would compile and exchange their roles.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public SendPassUseCase_Factory(Provider<SendPassRepository> sendPassRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider,
      Provider<Application> applicationProvider) {
    this.sendPassRepositoryProvider = sendPassRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public SendPassUseCase get() {
    // Builds a new SendPassUseCase on each call. A null provider surfaces here as a
    // NullPointerException, not when the factory is constructed.
    return new SendPassUseCase(sendPassRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static SendPassUseCase_Factory create(
      Provider<SendPassRepository> sendPassRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new SendPassUseCase_Factory(sendPassRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
