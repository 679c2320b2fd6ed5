/*
 * Each call reports through its own LiveData. getInitDeleteAccountLiveData returns a fresh mapped
 * LiveData on every call. getOrgList fills orgListLiveData. deleteAccount drives displayLiveData
 * and deleteSuccessLiveData. getOrgList and deleteAccount run in uiScope, and on failure they post
 * only the first server error to the inherited errorLiveData.
 */
package co.tallato.authentication.delete_account

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations

import co.tallato.domain.interactor.authentication.DeleteAccountUseCase
import co.tallato.domain.interactor.delete_account.OrganizationListUseCase
import co.tallato.base.BaseViewModel
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.delete_account.OrganizationListResponse

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.octa.tallato.R

/**
 * Deletes the signed-in user's account: with the card chosen for the remaining funds
 * (getInitDeleteAccountLiveData), or, on the older screen, after showing the organizations the
 * account is deleted from (getOrgList, deleteAccount).
 */
class DeleteAccountViewModel @Inject constructor(
    private val initDeleteAccountUseCase: DeleteAccountUseCase,
    private val deleteAccountUseCase: co.tallato.domain.interactor.delete_account.DeleteAccountUseCase,
    private val organizationListUseCase: OrganizationListUseCase
) : BaseViewModel() {

    /**
     * Each mutable holder is private and is exposed only as a read-only LiveData, so only this
     * view model can set it.
     */
    private val displayMutableLiveData = MutableLiveData<Display>()
    val displayLiveData: LiveData<Display> = displayMutableLiveData

    private val orgListMutableLiveData = MutableLiveData<OrganizationListResponse>()
    val orgListLiveData: LiveData<OrganizationListResponse> = orgListMutableLiveData

    private val deleteSuccessMutableLiveData = MutableLiveData<Boolean>()
    val deleteSuccessLiveData: LiveData<Boolean> = deleteSuccessMutableLiveData

    /** Success(true) once the server has deleted the account; without a card none is sent. */
    fun getInitDeleteAccountLiveData(cardId: String?): LiveData<Result<Boolean>> =
        Transformations.map(initDeleteAccountUseCase.getLiveData(cardId ?: "")) { result ->
            when (result) {
                is Result.Success -> Result.Success(result.data?.success == true)
                is Result.Failure -> result
                else -> Result.Loading()
            }
        }

    /**
     * A success with null data leaves the last list shown, and a Loading result is ignored.
     */
    fun getOrgList() = uiScope.launch {
        when (val result = organizationListUseCase(Unit)) {
            is Result.Success -> result.data?.let { orgListMutableLiveData.value = it }
            is Result.Failure -> errorLiveData.value = result.bmError.first()
            else -> Unit
        }
    }

    fun deleteAccount() = uiScope.launch {
        // The loading state is set before the call and is replaced by content after it, whatever
        // the outcome.
        displayMutableLiveData.value = Display.EmptyState.Loading(R.drawable.tickets_material, R.string.loading)
        val result = deleteAccountUseCase(Unit)
        displayMutableLiveData.value = Display.EmptyState.ShowContent()
        // Any result other than Failure sets deleteSuccess to true, including Loading and a
        // success with null data.
        when (result) {
            is Result.Failure -> errorLiveData.value = result.bmError.first()
            else -> deleteSuccessMutableLiveData.value = true
        }
    }
}
