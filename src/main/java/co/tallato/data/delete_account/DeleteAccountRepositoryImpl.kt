/*
 * Hands each call to CoroutineAccountApi with no caching or mapping, so the caller gets the API's
 * Response as it comes back.
 */
package co.tallato.data.delete_account

import co.tallato.data.net.CoroutineAccountApi
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.delete_account.OrganizationListResponse
import co.tallato.domain.repository.DeleteAccountRepository

/**
 * The account deletion calls; they always go to the server.
 */
class DeleteAccountRepositoryImpl(private val api: CoroutineAccountApi) : DeleteAccountRepository {

    /**
     * Uses the body-less POST to v1/users/me/delete, not the deleteAccountAsync call at the same
     * path, which takes a params map.
     */
    override suspend fun deleteAccount(): Response<Any?> = api.deleteAccount()

    override suspend fun getOrganizationList(): Response<OrganizationListResponse> = api.getOrganizationList()
}
