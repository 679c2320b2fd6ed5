/*
 * Gives Dagger TransactionsUseCase instances, each built from a ManageRepository and an
 * ErrorHandler obtained through two stored providers. The constructor and the static create only
 * hold on to the providers, and get is where they are resolved and the use case is constructed.
 */
package co.tallato.domain.interactor.manage;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransactionsUseCase_Factory implements Factory<TransactionsUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public TransactionsUseCase_Factory(Provider<ManageRepository> manageRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.manageRepositoryProvider = manageRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public TransactionsUseCase get() {
    // Because no result is cached, each call returns a new use case.
    return new TransactionsUseCase(manageRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static TransactionsUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new TransactionsUseCase_Factory(manageRepositoryProvider, errorHandlerProvider);
  }
}
