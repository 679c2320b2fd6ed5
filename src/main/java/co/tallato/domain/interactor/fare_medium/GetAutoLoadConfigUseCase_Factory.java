/*
 * Produces GetAutoLoadConfigUseCase objects for Dagger from a FareMediumRepository provider and an
 * ErrorHandler provider. The constructor and create only store the two providers. On every call,
 * get asks each provider for a value and passes the pair, repository first, into a new use case.
 */
package co.tallato.domain.interactor.fare_medium;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.FareMediumRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAutoLoadConfigUseCase_Factory
    implements Factory<GetAutoLoadConfigUseCase> {
  private final Provider<FareMediumRepository> fareMediumRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetAutoLoadConfigUseCase_Factory(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.fareMediumRepositoryProvider = fareMediumRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetAutoLoadConfigUseCase get() {
    return new GetAutoLoadConfigUseCase(
        fareMediumRepositoryProvider.get(), errorHandlerProvider.get());
  }

  /**
   * create forwards to the constructor and adds nothing, so both routes yield equivalent
   * factories.
   */
  public static GetAutoLoadConfigUseCase_Factory create(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetAutoLoadConfigUseCase_Factory(fareMediumRepositoryProvider, errorHandlerProvider);
  }
}
