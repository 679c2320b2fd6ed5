/*
 * Supplies UpdateSecurityQuestionUseCase instances to Dagger, holding a provider for the security
 * question repository and one for the error handler. Nothing is resolved when the factory is
 * built; both providers are queried only inside get().
 */
package co.tallato.domain.interactor.securityquestions;

import co.tallato.domain.model.common.BmErrorHandler;
import co.tallato.domain.repository.SecurityQuestionRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateSecurityQuestionUseCase_Factory
    implements Factory<UpdateSecurityQuestionUseCase> {
  private final Provider<SecurityQuestionRepository> securityQuestionRepositoryProvider;

  private final Provider<BmErrorHandler> bmErrorHandlerProvider;

  public UpdateSecurityQuestionUseCase_Factory(
      Provider<SecurityQuestionRepository> securityQuestionRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    this.securityQuestionRepositoryProvider = securityQuestionRepositoryProvider;
    this.bmErrorHandlerProvider = bmErrorHandlerProvider;
  }

  /**
   * Returns a fresh use case per call, passing the repository first and the error handler second
   * to match the use case constructor's parameter order.
   */
  @Override
  public UpdateSecurityQuestionUseCase get() {
    return new UpdateSecurityQuestionUseCase(
        securityQuestionRepositoryProvider.get(), bmErrorHandlerProvider.get());
  }

  public static UpdateSecurityQuestionUseCase_Factory create(
      Provider<SecurityQuestionRepository> securityQuestionRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    return new UpdateSecurityQuestionUseCase_Factory(
        securityQuestionRepositoryProvider, bmErrorHandlerProvider);
  }
}
