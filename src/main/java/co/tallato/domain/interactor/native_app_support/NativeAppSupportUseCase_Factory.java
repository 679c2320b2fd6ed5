/*
 * Supplies NativeAppSupportUseCase to Dagger, passing it a NativeAppSupportRepository and an
 * ErrorHandler taken from two providers. Unlike the factories built on ManageRepository, this one
 * depends on NativeAppSupportRepository. The constructor or create stores the providers, and they
 * are resolved only inside get.
 */
package co.tallato.domain.interactor.native_app_support;

import co.tallato.domain.model.common.ErrorHandler;
import co.tallato.domain.repository.NativeAppSupportRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NativeAppSupportUseCase_Factory implements Factory<NativeAppSupportUseCase> {
  private final Provider<NativeAppSupportRepository> nativeAppSupportRepositoryProvider;

  private final Provider<ErrorHandler> errorHandlerProvider;

  public NativeAppSupportUseCase_Factory(
      Provider<NativeAppSupportRepository> nativeAppSupportRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    this.nativeAppSupportRepositoryProvider = nativeAppSupportRepositoryProvider;
    this.errorHandlerProvider = errorHandlerProvider;
  }

  @Override
  public NativeAppSupportUseCase get() {
    // No instance survives between calls, so each get returns a new use case built from the
    // providers' current values.
    return new NativeAppSupportUseCase(nativeAppSupportRepositoryProvider.get(), errorHandlerProvider.get());
  }

  public static NativeAppSupportUseCase_Factory create(
      Provider<NativeAppSupportRepository> nativeAppSupportRepositoryProvider,
      Provider<ErrorHandler> errorHandlerProvider) {
    return new NativeAppSupportUseCase_Factory(nativeAppSupportRepositoryProvider, errorHandlerProvider);
  }
}
