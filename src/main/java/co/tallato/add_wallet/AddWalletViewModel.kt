package co.tallato.add_wallet

import androidx.lifecycle.LiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.payments.CreateWalletUseCase
import co.tallato.domain.interactor.payments.CreateWalletUseCaseValue
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.sdk.model.payment_methods.Wallet

import javax.inject.Inject

/**
 * Creates the user's wallets.
 */
class AddWalletViewModel @Inject constructor(
    private val createWalletUseCase: CreateWalletUseCase
) : BaseViewModel() {

    /** Loading, then the server's answer to creating [wallet]. */
    fun addWallet(wallet: Wallet): LiveData<Result<Data>> =
        createWalletUseCase.getLiveData(CreateWalletUseCaseValue(wallet))
}
