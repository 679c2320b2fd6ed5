/*
 * Supplies GetRetailersWithLocationUseCase objects to injection from two providers, one for the
 * payments repository and one for the error handler. create() and the constructor only store them.
 * get() resolves both and constructs a new use case each time it runs.
 */
package co.tallato.domain.interactor.payments;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetRetailersWithLocationUseCase_Factory implements Factory<GetRetailersWithLocationUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetRetailersWithLocationUseCase_Factory(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetRetailersWithLocationUseCase get() {
    // Whether the same repository or handler object reaches successive use cases depends on those
    // providers' scopes.
    return new GetRetailersWithLocationUseCase(paymentsRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static GetRetailersWithLocationUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetRetailersWithLocationUseCase_Factory(paymentsRepositoryProvider, errorHandlerProvider);
  }
}
