/*
 * Dagger factory for RegisterNewUserUseCase, holding an authentication repository provider and an
 * ErrorHandler provider. Each get() resolves both providers and wraps the values in a new use
 * case.
 */
package co.tallato.domain.interactor.authentication;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.AuthenticationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RegisterNewUserUseCase_Factory
    implements Factory<RegisterNewUserUseCase> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public RegisterNewUserUseCase_Factory(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  /**
   * Nothing is cached in this factory, so repeated calls produce separate instances.
   */
  @Override
  public RegisterNewUserUseCase get() {
    return new RegisterNewUserUseCase(
        authenticationRepositoryProvider.get(),
        errorHandlerProvider.get());
  }

  /**
   * Static equivalent of the constructor.
   */
  public static RegisterNewUserUseCase_Factory create(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new RegisterNewUserUseCase_Factory(
        authenticationRepositoryProvider,
        errorHandlerProvider);
  }
}
