/*
 * Produces ResendVerificationEmailUseCase objects for Dagger from an authentication repository
 * provider and an ErrorHandler provider. The constructor only records the two providers. The use
 * case itself is built later, in get(), from one value of each.
 */
package co.tallato.domain.interactor.authentication;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.AuthenticationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ResendVerificationEmailUseCase_Factory
    implements Factory<ResendVerificationEmailUseCase> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public ResendVerificationEmailUseCase_Factory(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  /**
   * Providers are resolved here on every call, so the factory never returns the same use case
   * twice.
   */
  @Override
  public ResendVerificationEmailUseCase get() {
    return new ResendVerificationEmailUseCase(
        authenticationRepositoryProvider.get(),
        errorHandlerProvider.get());
  }

  /**
   * Static creator taking the providers in the constructor's order.
   */
  public static ResendVerificationEmailUseCase_Factory create(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new ResendVerificationEmailUseCase_Factory(
        authenticationRepositoryProvider,
        errorHandlerProvider);
  }
}
