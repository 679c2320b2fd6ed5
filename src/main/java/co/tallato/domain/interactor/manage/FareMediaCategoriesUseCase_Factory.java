/*
 * Lets Dagger obtain a FareMediaCategoriesUseCase by resolving a ManageRepository provider and an
 * ErrorHandler provider and handing both values to the use case constructor. The providers are
 * kept as received from the constructor or create, so dependencies are resolved lazily on each
 * get.
 */
package co.tallato.domain.interactor.manage;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class FareMediaCategoriesUseCase_Factory implements Factory<FareMediaCategoriesUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public FareMediaCategoriesUseCase_Factory(Provider<ManageRepository> manageRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.manageRepositoryProvider = manageRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public FareMediaCategoriesUseCase get() {
    return new FareMediaCategoriesUseCase(manageRepositoryProvider.get(), errorHandlerProvider.get());
  }

  /**
   * Static counterpart of the public constructor, returning a new factory around the same two
   * providers.
   */
  public static FareMediaCategoriesUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new FareMediaCategoriesUseCase_Factory(manageRepositoryProvider, errorHandlerProvider);
  }
}
