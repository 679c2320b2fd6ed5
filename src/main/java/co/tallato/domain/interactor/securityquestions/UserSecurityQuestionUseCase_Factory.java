/*
 * Factory that Dagger uses to construct UserSecurityQuestionUseCase from a repository provider and
 * an error handler provider. The constructor only stores the providers, create() is a static
 * shortcut to that same constructor, and get() does the actual resolution.
 */
package co.tallato.domain.interactor.securityquestions;

import co.tallato.domain.model.common.BmErrorHandler;
import co.tallato.domain.repository.SecurityQuestionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UserSecurityQuestionUseCase_Factory
    implements Factory<UserSecurityQuestionUseCase> {
  private final Provider<SecurityQuestionRepository> securityQuestionRepositoryProvider;

  private final Provider<BmErrorHandler> bmErrorHandlerProvider;

  public UserSecurityQuestionUseCase_Factory(
      Provider<SecurityQuestionRepository> securityQuestionRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    this.securityQuestionRepositoryProvider = securityQuestionRepositoryProvider;
    this.bmErrorHandlerProvider = bmErrorHandlerProvider;
  }

  /**
   * Builds a new instance each time, pulling the current repository and error handler from their
   * providers in argument order.
   */
  @Override
  public UserSecurityQuestionUseCase get() {
    return new UserSecurityQuestionUseCase(
        securityQuestionRepositoryProvider.get(), bmErrorHandlerProvider.get());
  }

  public static UserSecurityQuestionUseCase_Factory create(
      Provider<SecurityQuestionRepository> securityQuestionRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    return new UserSecurityQuestionUseCase_Factory(
        securityQuestionRepositoryProvider, bmErrorHandlerProvider);
  }
}
