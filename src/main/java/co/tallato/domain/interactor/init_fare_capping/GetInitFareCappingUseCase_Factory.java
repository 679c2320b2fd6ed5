/*
 * Supplies GetInitFareCappingUseCase instances to Dagger. It passes a ManageRepository and an
 * ErrorHandler, taken from two stored providers, to the use case constructor. The constructor and
 * create only keep the providers, and nothing is read from them until get runs.
 */
package co.tallato.domain.interactor.init_fare_capping;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetInitFareCappingUseCase_Factory implements Factory<GetInitFareCappingUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetInitFareCappingUseCase_Factory(Provider<ManageRepository> manageRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.manageRepositoryProvider = manageRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetInitFareCappingUseCase get() {
    // Nothing is cached, so each call builds a new use case from what the providers return at that
    // moment.
    return new GetInitFareCappingUseCase(manageRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static GetInitFareCappingUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetInitFareCappingUseCase_Factory(manageRepositoryProvider, errorHandlerProvider);
  }
}
