/*
 * Redeems a voucher by passing the request to the voucher repository and returning its Response
 * with untyped Data. The error handler goes to UseCaseV2, and this class adds nothing else.
 */
package co.tallato.domain.interactor.voucher_redeem

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.voucher_redeem.VoucherRedeemRequest
import co.tallato.domain.repository.VoucherRedeemRepository
import javax.inject.Inject

/** Redeems a voucher code for the passes it stands for. */
class VoucherRedeemUseCase @Inject constructor(
    private val voucherRedeemRepository: VoucherRedeemRepository,
    bmErrorHandler: BmErrorHandler
) : UseCaseV2<VoucherRedeemRequest, Data>(bmErrorHandler) {

    /**
     * The code is not checked here; the request goes out exactly as the caller built it.
     */
    override suspend fun execute(requestValues: VoucherRedeemRequest): Response<Data> =
        voucherRedeemRepository.redeemVoucherCode(requestValues)
}
