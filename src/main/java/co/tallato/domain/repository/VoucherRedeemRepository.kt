package co.tallato.domain.repository

import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.voucher_redeem.VoucherRedeemRequest

interface VoucherRedeemRepository : Repository {
    /** Redeems the voucher code; the data tells whether it succeeded and holds the passes it gave. */
    suspend fun redeemVoucherCode(request: VoucherRedeemRequest): Response<Data>
}
