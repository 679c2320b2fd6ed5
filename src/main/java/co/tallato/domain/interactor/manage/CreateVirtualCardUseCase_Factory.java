/*
 * Creates CreateVirtualCardUseCase objects for Dagger, feeding the use case constructor a
 * ManageRepository and an ErrorHandler drawn from two providers. The constructor and create merely
 * store the providers, which leaves every lookup to get.
 */
package co.tallato.domain.interactor.manage;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class CreateVirtualCardUseCase_Factory implements Factory<CreateVirtualCardUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public CreateVirtualCardUseCase_Factory(Provider<ManageRepository> manageRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.manageRepositoryProvider = manageRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public CreateVirtualCardUseCase get() {
    // Each call yields a new use case, with the repository passed first and the error handler
    // second.
    return new CreateVirtualCardUseCase(manageRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static CreateVirtualCardUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new CreateVirtualCardUseCase_Factory(manageRepositoryProvider, errorHandlerProvider);
  }
}
