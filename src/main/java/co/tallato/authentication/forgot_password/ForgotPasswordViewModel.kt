/*
 * Backs the forgot-password screen: it loads the form definitions from the config into formData
 * and sends a reset request through the use case. Loading state, success and the first reported
 * error go out through LiveData.
 */
package co.tallato.authentication.forgot_password

import androidx.lifecycle.MutableLiveData
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.authentication.ResetPasswordUseCase
import co.tallato.domain.model.authentication.Formly
import co.tallato.domain.model.common.Result
import co.tallato.helpers.ConfHelper
import kotlinx.coroutines.launch

class ForgotPasswordViewModel(
    private val resetPasswordUseCase: ResetPasswordUseCase,
    private val confHelper: ConfHelper
) : BaseViewModel() {
    val isResetPasswordSuccessful = MutableLiveData<Boolean>()
    val formData: MutableLiveData<List<Formly>> by lazy {
        MutableLiveData<List<Formly>>()
    }
    val isLoading = MutableLiveData<Boolean>()

    /**
     * Both flags start at false because resetPassword only goes ahead when isLoading is exactly
     * false; a null value would block every request.
     */
    init {
        isResetPasswordSuccessful.value = false
        isLoading.value = false
    }

    fun resetPassword(params: Map<String, String>) {
        uiScope.launch {
            // Guards against duplicate taps: any value other than false, null included, drops the
            // call.
            if (isLoading.value != false) {
                return@launch
            } else {
                isLoading.value = true
            }
            val requestValues = resetPasswordUseCase.ResetPasswordRequestValues(params)
            val result = resetPasswordUseCase.invoke(requestValues)
            if (result is Result.Failure) {
                // Only the first error of a failure reaches errorLiveData, and isLoading is reset
                // on both paths so a later attempt can run.
                errorLiveData.value = result.bmError.first()
                isLoading.value = false
            } else {
                isResetPasswordSuccessful.value = true
                isLoading.value = false
            }
        }
    }


    fun loadForgotPasswordForms() {
        formData.value = confHelper.forgotPasswordForms
    }


}
