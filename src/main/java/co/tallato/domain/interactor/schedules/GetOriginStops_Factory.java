/*
 * Builds GetOriginStops objects by holding a GTFS repository provider and an error handler
 * provider and calling both on each get to construct a fresh instance.
 */
package co.tallato.domain.interactor.schedules;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.GTFSRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetOriginStops_Factory implements Factory<GetOriginStops> {
  private final Provider<GTFSRepository> gtfsRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetOriginStops_Factory(Provider<GTFSRepository> gtfsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.gtfsRepositoryProvider = gtfsRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetOriginStops get() {
    return new GetOriginStops(gtfsRepositoryProvider.get(), errorHandlerProvider.get());
  }

  /**
   * Static equivalent of the constructor: it returns a new factory over the same two providers
   * without calling either of them.
   */
  public static GetOriginStops_Factory create(Provider<GTFSRepository> gtfsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetOriginStops_Factory(gtfsRepositoryProvider, errorHandlerProvider);
  }
}
