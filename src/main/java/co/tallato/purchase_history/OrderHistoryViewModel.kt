package co.tallato.purchase_history

import androidx.lifecycle.LiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.purchase_history.OrderHistoryUseCase
import co.tallato.domain.interactor.purchase_history.OrderHistoryUseCaseValue
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result

import javax.inject.Inject

/**
 * The purchase history's pages.
 */
class OrderHistoryViewModel @Inject constructor(
    private val orderHistoryUseCase: OrderHistoryUseCase
) : BaseViewModel() {

    /** The page pageNo (from 1) of perPage orders, sorted by sortBy in order (ASC or DESC). */
    fun getOrders(perPage: Int, pageNo: Int, sortBy: String, order: String): LiveData<Result<Data>>? =
        orderHistoryUseCase.getLiveData(OrderHistoryUseCaseValue(perPage, pageNo, sortBy, order))
}
