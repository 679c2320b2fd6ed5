/*
 * Builds GetRetailersWithAddressUseCase instances from a payments repository provider and an error
 * handler provider. The factory keeps both providers as set at construction. Each get() call
 * resolves them to build a new use case.
 */
package co.tallato.domain.interactor.payments;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class GetRetailersWithAddressUseCase_Factory implements Factory<GetRetailersWithAddressUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public GetRetailersWithAddressUseCase_Factory(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public GetRetailersWithAddressUseCase get() {
    // Both providers are called on every invocation, repository first, and the result is never
    // cached.
    return new GetRetailersWithAddressUseCase(paymentsRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static GetRetailersWithAddressUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new GetRetailersWithAddressUseCase_Factory(paymentsRepositoryProvider, errorHandlerProvider);
  }
}
