package co.tallato.data.voucher_redeem

import co.tallato.data.net.CoroutineOvertureApi
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.voucher_redeem.VoucherRedeemRequest
import co.tallato.domain.repository.VoucherRedeemRepository
import co.tallato.sdk.TallatoSDK

/**
 * Voucher codes always go to the server, with this device's identifier for passes kept on it.
 */
class VoucherRedeemRepositoryImpl(private val api: CoroutineOvertureApi) : VoucherRedeemRepository {

    override suspend fun redeemVoucherCode(request: VoucherRedeemRequest): Response<Data> =
        api.redeemVoucherCode(request, TallatoSDK.SDKUtility.getDeviceOsi())
}
