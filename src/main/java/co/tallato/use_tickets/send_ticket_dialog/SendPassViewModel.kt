/*
 * Hands the pass uuid and recipient email to SendPassUseCase and returns its LiveData, so the
 * caller observes the Result of the send rather than a value held here.
 */
package co.tallato.use_tickets.send_ticket_dialog

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import co.tallato.domain.interactor.product.send_pass.SendPassUseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result

import javax.inject.Inject

/**
 * Gives a pass to another user, named by email.
 */
class SendPassViewModel @Inject constructor(private val sendPassUseCase: SendPassUseCase) : ViewModel() {

    fun sendPass(passUuid: String, email: String): LiveData<Result<Data>> =
        sendPassUseCase.getLiveData(SendPassUseCase.SendPassUseCaseValue(passUuid, email))
}
