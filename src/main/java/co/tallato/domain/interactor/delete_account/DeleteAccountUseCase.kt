/*
 * Asks the repository to delete the account and hands its Response back unchanged. No input is
 * needed, so callers pass Unit, and errorHandler is only forwarded to the UseCaseV2 base.
 */
package co.tallato.domain.interactor.delete_account

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.DeleteAccountRepository

class DeleteAccountUseCase constructor(
    val repository: DeleteAccountRepository,
    private val errorHandler: ErrorHandler
) : UseCaseV2<Unit, Any?>(errorHandler) {

    override suspend fun execute(requestValues: Unit): Response<Any?> {
        return repository.deleteAccount()
    }

}
