/*
 * Supplies UpdateFareMediumStateUseCase objects to Dagger, built from a FareMediumRepository
 * provider and an ErrorHandler provider. The constructor only stores the providers. Each get call
 * asks both for a value and returns a newly constructed use case.
 */
package co.tallato.domain.interactor.fare_medium;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.FareMediumRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class UpdateFareMediumStateUseCase_Factory
    implements Factory<UpdateFareMediumStateUseCase> {
  private final Provider<FareMediumRepository> fareMediumRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public UpdateFareMediumStateUseCase_Factory(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.fareMediumRepositoryProvider = fareMediumRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public UpdateFareMediumStateUseCase get() {
    // Arguments go repository first, then error handler, matching the use case constructor; the
    // two have different types, so a swap would not compile.
    return new UpdateFareMediumStateUseCase(
        fareMediumRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static UpdateFareMediumStateUseCase_Factory create(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new UpdateFareMediumStateUseCase_Factory(
        fareMediumRepositoryProvider, errorHandlerProvider);
  }
}
