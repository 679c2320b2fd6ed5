/*
 * Builds GetSchedules objects from a GTFS repository provider and an error handler provider. The
 * factory stores both and calls them only when get is invoked.
 */
package co.tallato.domain.interactor.schedules;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.GTFSRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetSchedules_Factory implements Factory<GetSchedules> {
  private final Provider<GTFSRepository> gtfsRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetSchedules_Factory(Provider<GTFSRepository> gtfsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.gtfsRepositoryProvider = gtfsRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetSchedules get() {
    // Every call yields a separate GetSchedules; any shared repository or handler comes from the
    // providers, not from this class.
    return new GetSchedules(gtfsRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static GetSchedules_Factory create(Provider<GTFSRepository> gtfsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetSchedules_Factory(gtfsRepositoryProvider, errorHandlerProvider);
  }
}
