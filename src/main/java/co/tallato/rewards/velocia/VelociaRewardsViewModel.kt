/*
 * Holds the outcome of a rewards-service login as three LiveData streams for the fragment.
 * loginToVelocia runs the use case in viewModelScope, first posting the loading state and then
 * either the returned login data or the first error of a failure. A Loading result posts nothing.
 */
package co.tallato.rewards.velocia

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.tallato.domain.interactor.authentication.Location
import co.tallato.domain.interactor.authentication.VelociaLoginRequest
import co.tallato.domain.interactor.rewards.VelociaLoginUseCase
import co.tallato.domain.model.authentication.VelociaLoginData
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class VelociaRewardsViewModel(
    val velociaLoginUseCase: VelociaLoginUseCase
) : ViewModel() {

    val velociaResponseData: MutableLiveData<VelociaLoginData> by lazy {
        MutableLiveData<VelociaLoginData>()
    }

    val displayLoading: MutableLiveData<DisplayState> by lazy {
        MutableLiveData<DisplayState>()
    }

    val errorData: MutableLiveData<BMError> by lazy {
        MutableLiveData<BMError>()
    }

    /**
     * postValue lets values be set from whatever thread runs the coroutine. The job is cancelled
     * when the view model is cleared.
     */
    fun loginToVelocia(lat: Double, lng: Double): Job =
        viewModelScope.launch {
            displayLoading.postValue(DisplayState.VELOCIA_LOGIN)
            val velociaLoginInput = VelociaLoginRequest(location = Location(lat, lng))
            val velociaLoginResponse = velociaLoginUseCase.invoke(velociaLoginInput)
            when (velociaLoginResponse) {
                is Result.Success<VelociaLoginData> -> velociaResponseData.postValue(velociaLoginResponse.data)
                is Result.Failure -> errorData.postValue(velociaLoginResponse.bmError.first())
                is Result.Loading -> Unit
            }
        }

    enum class DisplayState {
        VELOCIA_LOGIN, NONE
    }
}
