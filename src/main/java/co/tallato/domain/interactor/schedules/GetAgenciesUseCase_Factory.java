/*
 * Builds GetAgenciesUseCase objects from two stored providers, a GTFS repository and an error
 * handler, and asks each for a value on every get call. The static create method is an alternative
 * to the constructor.
 */
package co.tallato.domain.interactor.schedules;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.GTFSRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAgenciesUseCase_Factory implements Factory<GetAgenciesUseCase> {
  private final Provider<GTFSRepository> gtfsRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetAgenciesUseCase_Factory(Provider<GTFSRepository> gtfsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.gtfsRepositoryProvider = gtfsRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetAgenciesUseCase get() {
    // Returns a new use case on each call. Unlike the payment factories, this one passes no
    // schedulers and no Application.
    return new GetAgenciesUseCase(gtfsRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static GetAgenciesUseCase_Factory create(
      Provider<GTFSRepository> gtfsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetAgenciesUseCase_Factory(gtfsRepositoryProvider, errorHandlerProvider);
  }
}
