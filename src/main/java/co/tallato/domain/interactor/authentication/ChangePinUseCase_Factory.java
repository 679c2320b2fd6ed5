/*
 * Dagger factory for ChangePinUseCase built from an authentication repository provider and a
 * BmErrorHandler provider. The constructor keeps both; get() draws one value from each and
 * constructs a new use case.
 */
package co.tallato.domain.interactor.authentication;

import co.tallato.domain.model.common.BmErrorHandler;
import co.tallato.domain.repository.AuthenticationRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ChangePinUseCase_Factory
    implements Factory<ChangePinUseCase> {
  private final Provider<AuthenticationRepository> authenticationRepositoryProvider;

  private final Provider<BmErrorHandler> bmErrorHandlerProvider;

  public ChangePinUseCase_Factory(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    this.authenticationRepositoryProvider = authenticationRepositoryProvider;
    this.bmErrorHandlerProvider = bmErrorHandlerProvider;
  }

  /**
   * Two get() calls give two distinct use case objects, though they may share a repository if its
   * provider is scoped.
   */
  @Override
  public ChangePinUseCase get() {
    return new ChangePinUseCase(
        authenticationRepositoryProvider.get(),
        bmErrorHandlerProvider.get());
  }

  public static ChangePinUseCase_Factory create(
      Provider<AuthenticationRepository> authenticationRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    return new ChangePinUseCase_Factory(authenticationRepositoryProvider, bmErrorHandlerProvider);
  }
}
