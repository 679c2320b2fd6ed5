/*
 * Dagger factory for GetOAuthTokenUseCase that combines an authentication repository provider with
 * a provider of the general ErrorHandler type rather than BmErrorHandler. The constructor stores
 * both providers. Each get() resolves them and returns a new use case built from the two values.
 */
package co.tallato.domain.interactor.authentication;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.AuthenticationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetOAuthTokenUseCase_Factory
    implements Factory<GetOAuthTokenUseCase> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetOAuthTokenUseCase_Factory(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  /**
   * The arguments go in as repository first, then error handler.
   */
  @Override
  public GetOAuthTokenUseCase get() {
    return new GetOAuthTokenUseCase(
        authenticationRepositoryProvider.get(),
        errorHandlerProvider.get());
  }

  public static GetOAuthTokenUseCase_Factory create(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetOAuthTokenUseCase_Factory(
        authenticationRepositoryProvider,
        errorHandlerProvider);
  }
}
