/*
 * Constructs VerifyUPassEligibilityUseCase for Dagger by resolving a ManageRepository provider and
 * a BmErrorHandler provider and handing the results to the use case constructor. Both providers
 * are stored as given by the constructor or create and are read only when get is called.
 */
package co.tallato.domain.interactor.manage;

import co.tallato.domain.model.common.BmErrorHandler;
import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VerifyUPassEligibilityUseCase_Factory implements Factory<VerifyUPassEligibilityUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<BmErrorHandler> bmErrorHandlerProvider;

  public VerifyUPassEligibilityUseCase_Factory(Provider<ManageRepository> manageRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    this.manageRepositoryProvider = manageRepositoryProvider;
    this.bmErrorHandlerProvider = bmErrorHandlerProvider;
  }

  @Override
  public VerifyUPassEligibilityUseCase get() {
    // Each call makes a new use case, with the repository as the first argument and the
    // BmErrorHandler as the second.
    return new VerifyUPassEligibilityUseCase(manageRepositoryProvider.get(), bmErrorHandlerProvider.get());
  }

  public static VerifyUPassEligibilityUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    return new VerifyUPassEligibilityUseCase_Factory(manageRepositoryProvider, bmErrorHandlerProvider);
  }
}
