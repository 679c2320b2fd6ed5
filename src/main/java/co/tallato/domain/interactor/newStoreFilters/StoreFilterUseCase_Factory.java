/*
 * Makes StoreFilterUseCase instances for Dagger from a StoreFiltersRepository and a
 * BmErrorHandler, each drawn from its own provider when get runs. The constructor and create do no
 * work beyond storing the two providers, so nothing is resolved while the dependency graph is
 * being wired.
 */
package co.tallato.domain.interactor.newStoreFilters;

import co.tallato.domain.model.common.BmErrorHandler;
import co.tallato.domain.repository.StoreFiltersRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StoreFilterUseCase_Factory implements Factory<StoreFilterUseCase> {
  private final Provider<StoreFiltersRepository> storeFiltersRepositoryProvider;

  private final Provider<BmErrorHandler> bmErrorHandlerProvider;

  public StoreFilterUseCase_Factory(
      Provider<StoreFiltersRepository> storeFiltersRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    this.storeFiltersRepositoryProvider = storeFiltersRepositoryProvider;
    this.bmErrorHandlerProvider = bmErrorHandlerProvider;
  }

  @Override
  public StoreFilterUseCase get() {
    // Every call creates a separate use case, passing the repository first and the error handler
    // second.
    return new StoreFilterUseCase(storeFiltersRepositoryProvider.get(), bmErrorHandlerProvider.get());
  }

  public static StoreFilterUseCase_Factory create(
      Provider<StoreFiltersRepository> storeFiltersRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    return new StoreFilterUseCase_Factory(storeFiltersRepositoryProvider, bmErrorHandlerProvider);
  }
}
