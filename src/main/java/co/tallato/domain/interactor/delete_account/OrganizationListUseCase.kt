/*
 * Loads the organization list through DeleteAccountRepository, the same repository that deletes
 * the account, and returns its Response without changes.
 */
package co.tallato.domain.interactor.delete_account

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.delete_account.OrganizationListResponse
import co.tallato.domain.repository.DeleteAccountRepository

class OrganizationListUseCase constructor(
    val repository: DeleteAccountRepository,
    private val errorHandler: ErrorHandler
) : UseCaseV2<Unit, OrganizationListResponse>(errorHandler) {

    /**
     * Takes no input; whatever success or error the repository's Response carries reaches the
     * caller as is.
     */
    override suspend fun execute(requestValues: Unit): Response<OrganizationListResponse> {
        return repository.getOrganizationList()
    }
}
