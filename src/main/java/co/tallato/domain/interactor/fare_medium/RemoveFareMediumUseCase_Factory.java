/*
 * Gives Dagger a way to build RemoveFareMediumUseCase, holding providers for a
 * FareMediumRepository and an ErrorHandler. Values are fetched only inside get, one from each
 * provider per call. The factory itself therefore holds no repository or handler between calls.
 */
package co.tallato.domain.interactor.fare_medium;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.FareMediumRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class RemoveFareMediumUseCase_Factory
    implements Factory<RemoveFareMediumUseCase> {
  private final Provider<FareMediumRepository> fareMediumRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public RemoveFareMediumUseCase_Factory(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.fareMediumRepositoryProvider = fareMediumRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public RemoveFareMediumUseCase get() {
    // A distinct use case object is returned per call; whether those objects share a repository
    // and handler depends on what the providers return.
    return new RemoveFareMediumUseCase(
        fareMediumRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static RemoveFareMediumUseCase_Factory create(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new RemoveFareMediumUseCase_Factory(fareMediumRepositoryProvider, errorHandlerProvider);
  }
}
