/*
 * Builds IncommBarcodeDetailUseCase instances from a payments repository provider and an error
 * handler provider. Both are stored at construction. Each get() call resolves them and passes them
 * to a new use case.
 */
package co.tallato.domain.interactor.payments;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.PaymentsRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class IncommBarcodeDetailUseCase_Factory implements Factory<IncommBarcodeDetailUseCase> {
  private final Provider<PaymentsRepository> paymentsRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public IncommBarcodeDetailUseCase_Factory(Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.paymentsRepositoryProvider = paymentsRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public IncommBarcodeDetailUseCase get() {
    // The repository is resolved before the error handler, following Java's left-to-right argument
    // evaluation, and nothing is cached between calls.
    return new IncommBarcodeDetailUseCase(paymentsRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static IncommBarcodeDetailUseCase_Factory create(
      Provider<PaymentsRepository> paymentsRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new IncommBarcodeDetailUseCase_Factory(paymentsRepositoryProvider, errorHandlerProvider);
  }
}
