/*
 * Creates TransferPassUseCase objects from a transfer-pass repository, a BmErrorHandler and the
 * Android Application, each taken from its own provider. It takes no schedulers. The factory
 * stores the three providers and calls each of them once per get().
 */
package co.tallato.domain.interactor.passes;

import android.app.Application;

import co.tallato.domain.model.common.BmErrorHandler;
import co.tallato.domain.repository.TransferPassRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class TransferPassUseCase_Factory implements Factory<TransferPassUseCase> {
  private final Provider<TransferPassRepository> transferPassRepositoryProvider;

  private final Provider<BmErrorHandler> bmErrorHandlerProvider;

  private final Provider<Application> applicationProvider;

  public TransferPassUseCase_Factory(Provider<TransferPassRepository> transferPassRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider, Provider<Application> applicationProvider) {
    this.transferPassRepositoryProvider = transferPassRepositoryProvider;
    this.bmErrorHandlerProvider = bmErrorHandlerProvider;
    this.applicationProvider = applicationProvider;
  }

  @Override
  public TransferPassUseCase get() {
    // Every call builds a new TransferPassUseCase. Whether the repository, handler or Application
    // instance is shared between calls is decided by the providers' scopes.
    return new TransferPassUseCase(transferPassRepositoryProvider.get(), bmErrorHandlerProvider.get(), applicationProvider.get());
  }

  public static TransferPassUseCase_Factory create(
      Provider<TransferPassRepository> transferPassRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider, Provider<Application> applicationProvider) {
    return new TransferPassUseCase_Factory(transferPassRepositoryProvider, bmErrorHandlerProvider, applicationProvider);
  }
}
