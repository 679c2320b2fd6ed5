/*
 * Fetches the fare caps of one fare medium through the use case in a coroutine on the view model's
 * scope, and exposes the results only as read-only LiveData.
 */
package co.tallato.init_fare_capping

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.init_fare_capping.GetInitFareCappingUseCase
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.init_fare_capping.InitFareCappingData

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Loads the fare caps of one fare medium: fareCappingData gets Loading, then the result.
 */
class InitFareCappingViewModel @Inject constructor(
    private val getInitFareCappingUseCase: GetInitFareCappingUseCase
) : BaseViewModel() {

    private val fareCappingLiveData = MutableLiveData<Result<InitFareCappingData>>()
    val fareCappingData: LiveData<Result<InitFareCappingData>> = fareCappingLiveData

    /**
     * Each call starts its own coroutine and returns its Job; earlier calls are not cancelled, so
     * the last one to finish sets the final value.
     */
    fun loadFareCappings(fareMediumId: String) = uiScope.launch {
        fareCappingLiveData.value = Result.Loading()
        fareCappingLiveData.value = getInitFareCappingUseCase(fareMediumId)
    }
}
