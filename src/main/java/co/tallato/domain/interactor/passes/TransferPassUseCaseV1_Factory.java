/*
 * Constructs TransferPassUseCaseV1 from four providers: a passes repository, two RxJava schedulers
 * and the Android Application. The providers are captured once, and each get() pulls one value
 * from every provider to build a new use case. The factory shares no other state.
 */
package co.tallato.domain.interactor.passes;

import android.app.Application;

import co.tallato.domain.repository.PassesRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

import rx.Scheduler;

public final class TransferPassUseCaseV1_Factory implements Factory<TransferPassUseCaseV1> {
  private final Provider<PassesRepository> passesRepositoryProvider;

  /**
   * This provider has the same type as observeSchedulerProvider, so only parameter position tells
   * them apart. Swapping them in the constructor, create() or get() would still compile but give
   * the use case each scheduler in the wrong role.
   */
  private final Provider<Scheduler> subscribeSchedulerProvider;

  private final Provider<Scheduler> observeSchedulerProvider;

  private final Provider<Application> applicationProvider;

  public TransferPassUseCaseV1_Factory(Provider<PassesRepository> passesRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    this.passesRepositoryProvider = passesRepositoryProvider;
    this.subscribeSchedulerProvider = subscribeSchedulerProvider;
    this.observeSchedulerProvider = observeSchedulerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TransferPassUseCaseV1 get() {
    return new TransferPassUseCaseV1(passesRepositoryProvider.get(), subscribeSchedulerProvider.get(), observeSchedulerProvider.get(), applicationProvider.get());
  }

  public static TransferPassUseCaseV1_Factory create(
      Provider<PassesRepository> passesRepositoryProvider,
      Provider<Scheduler> subscribeSchedulerProvider,
      Provider<Scheduler> observeSchedulerProvider, Provider<Application> applicationProvider) {
    return new TransferPassUseCaseV1_Factory(passesRepositoryProvider, subscribeSchedulerProvider, observeSchedulerProvider, applicationProvider);
  }
}
