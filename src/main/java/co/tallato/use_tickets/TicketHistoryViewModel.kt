package co.tallato.use_tickets

import androidx.lifecycle.LiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.resend_receipt.ResendReceiptUseCase
import co.tallato.domain.interactor.resend_receipt.ResendReceiptUseCaseValue
import co.tallato.domain.interactor.ticket_history.TicketHistoryUseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result

import javax.inject.Inject

/**
 * The history tab's calls: the pages of past passes and the receipt resent for a pass's order.
 */
class TicketHistoryViewModel @Inject constructor(
    private val ticketHistoryUseCase: TicketHistoryUseCase,
    private val resendReceiptUseCase: ResendReceiptUseCase
) : BaseViewModel() {

    /**
     * @param pageToken pagination.next of the page before; null for the first page
     */
    fun getTicketHistory(perPage: Int, status: String, pageToken: String?): LiveData<Result<Data>> =
        ticketHistoryUseCase.getLiveData(TicketHistoryUseCase.TicketHistoryUseCaseValue(perPage, status, pageToken))

    fun resendReceipt(orderUUID: String): LiveData<Result<Data>> =
        resendReceiptUseCase.getLiveData(ResendReceiptUseCaseValue(orderUUID))
}
