/*
 * Builds a LinkExistingCardUseCase on Dagger's request by reading a ManageRepository and an
 * ErrorHandler from the providers saved at construction and passing them to the use case
 * constructor. Provider lookups happen only inside get, not when the factory itself is made.
 */
package co.tallato.domain.interactor.manage;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class LinkExistingCardUseCase_Factory implements Factory<LinkExistingCardUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public LinkExistingCardUseCase_Factory(Provider<ManageRepository> manageRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.manageRepositoryProvider = manageRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public LinkExistingCardUseCase get() {
    // Returns a distinct use case per call, since nothing is kept here between calls.
    return new LinkExistingCardUseCase(manageRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static LinkExistingCardUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new LinkExistingCardUseCase_Factory(manageRepositoryProvider, errorHandlerProvider);
  }
}
