/*
 * Two uiScope calls, each of which first sets displayState to say which request is running. A
 * success publishes the payload to its own LiveData. displayState is never reset, so the screen
 * has to infer the end from institutionList, verificationStatus or errorLiveData.
 */
package co.tallato.manage.upass

import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.manage.GetInstitutionListUseCase
import co.tallato.domain.interactor.manage.VerifyUPassEligibilityUseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.manage.Institution
import co.tallato.domain.model.manage.UPassEligibility

import kotlinx.coroutines.launch

/**
 * The U-Pass screen's institutions, page by page, and the eligibility check that puts an
 * institution's U-Pass on the card. A failed call's first error goes to errorLiveData.
 */
class UPassValidationViewModel(
    private val getInstitutionListUseCase: GetInstitutionListUseCase,
    private val verifyUPassEligibilityUseCase: VerifyUPassEligibilityUseCase
) : BaseViewModel() {

    /**
     * Says which request is in progress; there is no idle value.
     */
    enum class DisplayState { LOADING_INSTITUTION, VERIFYING_ELIGIBILITY }

    val displayState = MutableLiveData<DisplayState>()
    val institutionList = MutableLiveData<List<Institution>?>()
    val verificationStatus = MutableLiveData<Data?>()

    /**
     * Each call publishes only the requested page, so gathering earlier pages is up to the screen.
     */
    fun getInstitutionList(page: Int) = uiScope.launch {
        displayState.value = DisplayState.LOADING_INSTITUTION
        when (val result = getInstitutionListUseCase(page)) {
            is Result.Success -> institutionList.value = result.data
            is Result.Failure -> errorLiveData.value = result.bmError.first()
            else -> Unit
        }
    }

    /**
     * registrationCode defaults to null, for institutions checked without a code.
     */
    fun verifyEligibility(institutionId: String, fareMediaUuid: String, registrationCode: String? = null) = uiScope.launch {
        displayState.value = DisplayState.VERIFYING_ELIGIBILITY
        when (val result = verifyUPassEligibilityUseCase(UPassEligibility(institutionId, fareMediaUuid, registrationCode))) {
            is Result.Success -> verificationStatus.value = result.data
            is Result.Failure -> errorLiveData.value = result.bmError.first()
            else -> Unit
        }
    }
}
