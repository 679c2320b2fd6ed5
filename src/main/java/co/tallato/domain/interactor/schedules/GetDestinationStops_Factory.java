/*
 * Builds GetDestinationStops objects from a GTFS repository provider and an error handler
 * provider, both kept at construction. Each get call requests one value from each provider and
 * wraps them in a new instance.
 */
package co.tallato.domain.interactor.schedules;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.GTFSRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetDestinationStops_Factory implements Factory<GetDestinationStops> {
  private final Provider<GTFSRepository> gtfsRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetDestinationStops_Factory(Provider<GTFSRepository> gtfsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.gtfsRepositoryProvider = gtfsRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetDestinationStops get() {
    // Argument order must match the two-argument constructor, with the repository first and the
    // error handler second. No instance is cached.
    return new GetDestinationStops(gtfsRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static GetDestinationStops_Factory create(
      Provider<GTFSRepository> gtfsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetDestinationStops_Factory(gtfsRepositoryProvider, errorHandlerProvider);
  }
}
