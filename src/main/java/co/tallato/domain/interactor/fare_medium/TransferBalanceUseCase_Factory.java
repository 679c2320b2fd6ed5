/*
 * Builds TransferBalanceUseCase objects for Dagger from a FareMediumRepository provider and an
 * ErrorHandler provider. The constructor, or the forwarding create method, stores both unchanged.
 */
package co.tallato.domain.interactor.fare_medium;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.FareMediumRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransferBalanceUseCase_Factory
    implements Factory<TransferBalanceUseCase> {
  private final Provider<FareMediumRepository> fareMediumRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public TransferBalanceUseCase_Factory(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.fareMediumRepositoryProvider = fareMediumRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public TransferBalanceUseCase get() {
    // Each call reads both providers once and constructs a new use case. A null provider passed in
    // earlier causes a NullPointerException here, not at construction.
    return new TransferBalanceUseCase(
        fareMediumRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static TransferBalanceUseCase_Factory create(
      Provider<FareMediumRepository> fareMediumRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new TransferBalanceUseCase_Factory(fareMediumRepositoryProvider, errorHandlerProvider);
  }
}
