/*
 * Builds GetFareCappingUseCase objects for Dagger from two providers, a FareCappingRepository and
 * an ErrorHandler. Unlike the scheduler-based factories, it needs no Scheduler or Application. get
 * pulls one value from each provider per call and returns a new use case.
 */
package co.tallato.domain.interactor.fare_capping;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.FareCappingRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetFareCappingUseCase_Factory implements Factory<GetFareCappingUseCase> {
  private final Provider<FareCappingRepository> fareCappingRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetFareCappingUseCase_Factory(
      Provider<FareCappingRepository> fareCappingRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.fareCappingRepositoryProvider = fareCappingRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetFareCappingUseCase get() {
    // The repository is passed first and the error handler second, matching the constructor's
    // parameter order.
    return new GetFareCappingUseCase(
        fareCappingRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static GetFareCappingUseCase_Factory create(
      Provider<FareCappingRepository> fareCappingRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetFareCappingUseCase_Factory(fareCappingRepositoryProvider, errorHandlerProvider);
  }
}
