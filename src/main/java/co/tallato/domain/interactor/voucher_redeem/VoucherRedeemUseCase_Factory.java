/*
 * Supplies VoucherRedeemUseCase to Dagger from a voucher redeem repository provider and an error
 * handler provider, both stored at construction and read only when get() is called.
 */
package co.tallato.domain.interactor.voucher_redeem;

import co.tallato.domain.model.common.BmErrorHandler;
import co.tallato.domain.repository.VoucherRedeemRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class VoucherRedeemUseCase_Factory implements Factory<VoucherRedeemUseCase> {
  private final Provider<VoucherRedeemRepository> voucherRedeemRepositoryProvider;

  private final Provider<BmErrorHandler> bmErrorHandlerProvider;

  public VoucherRedeemUseCase_Factory(
      Provider<VoucherRedeemRepository> voucherRedeemRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    this.voucherRedeemRepositoryProvider = voucherRedeemRepositoryProvider;
    this.bmErrorHandlerProvider = bmErrorHandlerProvider;
  }

  /**
   * Each call constructs a separate use case, with the repository passed first and the error
   * handler second, as the use case constructor expects.
   */
  @Override
  public VoucherRedeemUseCase get() {
    return new VoucherRedeemUseCase(voucherRedeemRepositoryProvider.get(), bmErrorHandlerProvider.get());
  }

  public static VoucherRedeemUseCase_Factory create(
      Provider<VoucherRedeemRepository> voucherRedeemRepositoryProvider,
      Provider<BmErrorHandler> bmErrorHandlerProvider) {
    return new VoucherRedeemUseCase_Factory(voucherRedeemRepositoryProvider, bmErrorHandlerProvider);
  }
}
