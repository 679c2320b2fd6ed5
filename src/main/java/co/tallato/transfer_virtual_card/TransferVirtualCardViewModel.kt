package co.tallato.transfer_virtual_card

import androidx.lifecycle.LiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.fare_medium.GetAllVirtualCardsUseCase
import co.tallato.domain.interactor.fare_medium.TransferVirtualCardUseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.fare_medium.FareMedium

import javax.inject.Inject

/**
 * The rider's virtual cards that are on other devices (read once, when first observed), and the
 * move of one of them to this device.
 */
class TransferVirtualCardViewModel @Inject constructor(
    private val getAllVirtualCardsUseCase: GetAllVirtualCardsUseCase,
    private val transferVirtualCardUseCase: TransferVirtualCardUseCase
) : BaseViewModel() {

    val virtualCards: LiveData<Result<List<FareMedium>>> by lazy {
        getAllVirtualCardsUseCase.getLiveData(UseCase.EmptyRequestValues())
    }

    fun transferVirtualCard(uuid: String): LiveData<Result<Data>> = transferVirtualCardUseCase.getLiveData(uuid)
}
