package co.tallato.domain.repository

import co.tallato.domain.model.common.Response
import co.tallato.domain.model.delete_account.OrganizationListResponse

interface DeleteAccountRepository : Repository {
    /** Deletes the signed-in user's account. */
    suspend fun deleteAccount(): Response<Any?>

    /** The organizations the signed-in user's account is deleted from. */
    suspend fun getOrganizationList(): Response<OrganizationListResponse>
}
