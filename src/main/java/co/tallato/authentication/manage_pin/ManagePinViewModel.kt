/*
 * Wraps ChangePinUseCase for the PIN screen behind three read-only LiveData backed by private
 * mutable ones. changePin runs in uiScope, so each tap starts its own call.
 */
package co.tallato.authentication.manage_pin

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.authentication.ChangePinRequest
import co.tallato.domain.interactor.authentication.ChangePinUseCase
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Result

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * Sends the new PIN and its confirmation: displayLoading is true while the call runs; then
 * resultData gets true, or errorData the server's first error.
 */
class ManagePinViewModel @Inject constructor(
    private val changePinUseCase: ChangePinUseCase
) : BaseViewModel() {

    private val displayLoadingLiveData = MutableLiveData<Boolean?>()
    val displayLoading: LiveData<Boolean?> = displayLoadingLiveData

    private val errorLiveDataPin = MutableLiveData<BMError?>()
    val errorData: LiveData<BMError?> = errorLiveDataPin

    private val resultLiveData = MutableLiveData<Boolean?>()
    val resultData: LiveData<Boolean?> = resultLiveData

    /**
     * Both values are sent as given; nothing here checks that they match.
     */
    fun changePin(newPin: String, confirm: String) = uiScope.launch {
        displayLoadingLiveData.value = true
        val result = changePinUseCase(ChangePinRequest(newPin, confirm))
        // Loading is cleared before the outcome is posted, so observers see false before the
        // result or the error. Any non-Failure result counts as success.
        displayLoadingLiveData.value = false
        when (result) {
            is Result.Failure -> errorLiveDataPin.value = result.bmError.first()
            else -> resultLiveData.value = true
        }
    }
}
