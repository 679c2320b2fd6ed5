/*
 * Produces GetInstitutionListUseCase for Dagger from two providers, one for ManageRepository and
 * one for BmErrorHandler rather than the ErrorHandler that neighbouring factories take. get
 * resolves both providers and passes the values to the use case constructor, while the constructor
 * and create only store them.
 */
package co.tallato.domain.interactor.manage;

import co.tallato.domain.model.common.BmErrorHandler;
import co.tallato.domain.repository.ManageRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetInstitutionListUseCase_Factory implements Factory<GetInstitutionListUseCase> {
  private final Provider<ManageRepository> manageRepositoryProvider;

  private final Provider<BmErrorHandler> bmErrorHandlerProvider;

  public GetInstitutionListUseCase_Factory(Provider<ManageRepository> manageRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    this.manageRepositoryProvider = manageRepositoryProvider;
    this.bmErrorHandlerProvider = bmErrorHandlerProvider;
  }

  @Override
  public GetInstitutionListUseCase get() {
    // Every call constructs a separate use case, and this class keeps no instance between calls.
    return new GetInstitutionListUseCase(manageRepositoryProvider.get(), bmErrorHandlerProvider.get());
  }

  public static GetInstitutionListUseCase_Factory create(
      Provider<ManageRepository> manageRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    return new GetInstitutionListUseCase_Factory(manageRepositoryProvider, bmErrorHandlerProvider);
  }
}
