/*
 * Builds GetAllSecurityQuestionUseCase objects for Dagger from two providers, one for the security
 * question repository and one for the error handler. The providers are only stored at construction
 * and are first read when get() runs, so each call resolves its dependencies at that moment.
 */
package co.tallato.domain.interactor.securityquestions;

import co.tallato.domain.model.common.BmErrorHandler;
import co.tallato.domain.repository.SecurityQuestionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetAllSecurityQuestionUseCase_Factory implements Factory<GetAllSecurityQuestionUseCase> {
  private final Provider<SecurityQuestionRepository> securityQuestionRepositoryProvider;

  private final Provider<BmErrorHandler> bmErrorHandlerProvider;

  public GetAllSecurityQuestionUseCase_Factory(
      Provider<SecurityQuestionRepository> securityQuestionRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    this.securityQuestionRepositoryProvider = securityQuestionRepositoryProvider;
    this.bmErrorHandlerProvider = bmErrorHandlerProvider;
  }

  /**
   * Creates a new use case on every call; whether the repository and error handler are shared
   * between calls depends only on how their providers were bound.
   */
  @Override
  public GetAllSecurityQuestionUseCase get() {
    return new GetAllSecurityQuestionUseCase(securityQuestionRepositoryProvider.get(), bmErrorHandlerProvider.get());
  }

  public static GetAllSecurityQuestionUseCase_Factory create(
      Provider<SecurityQuestionRepository> securityQuestionRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    return new GetAllSecurityQuestionUseCase_Factory(securityQuestionRepositoryProvider, bmErrorHandlerProvider);
  }
}
