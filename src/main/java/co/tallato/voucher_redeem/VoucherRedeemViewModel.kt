/*
 * Runs the redeem use case in the base class's uiScope and reports through three LiveData fields
 * that the view observes. displayLoading is set true before the launch and false once the call
 * returns, whatever the outcome; after that, voucherRedeemResult or errorResult is set.
 */
package co.tallato.voucher_redeem

import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.voucher_redeem.VoucherRedeemUseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.voucher_redeem.VoucherRedeemRequest

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Redeems a voucher code: loading while the server works, then whether it took the code, or its
 * first error.
 */
class VoucherRedeemViewModel @Inject constructor(
    private val voucherRedeemUseCase: VoucherRedeemUseCase
) : BaseViewModel() {

    val displayLoading = MutableLiveData<Boolean?>()
    val errorResult = MutableLiveData<BMError?>()
    val voucherRedeemResult = MutableLiveData<Boolean?>()

    fun redeemVoucherCode(orderType: String, voucherCode: String, saveToDevice: Boolean) {
        displayLoading.value = true
        uiScope.launch {
            val result = voucherRedeemUseCase(VoucherRedeemRequest(orderType, voucherCode, saveToDevice))
            displayLoading.value = false
            // A success whose data or success flag is null counts as false. A failure reports only
            // its first error, and first() throws if the error list is empty.
            when (result) {
                is Result.Success -> voucherRedeemResult.value = result.data?.success == true
                is Result.Failure -> errorResult.value = result.bmError.first()
                is Result.Loading -> Unit
            }
        }
    }
}
