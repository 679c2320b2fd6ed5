/*
 * Backs the native app support screen: getForms publishes the support forms held by confHelper,
 * and sendAppSupportMail sends a field map through the use case and reports the outcome. Both
 * injected fields are filled in the init block, so either method works once construction returns.
 */
package co.tallato.nativeappsupport

import androidx.lifecycle.MutableLiveData

import co.tallato.CustomerMobileApp
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.native_app_support.NativeAppSupportRequestValues
import co.tallato.domain.interactor.native_app_support.NativeAppSupportUseCase
import co.tallato.domain.model.authentication.Formly
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.helpers.ConfHelper

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import org.octa.tallato.R

class NativeAppSupportViewModel : BaseViewModel() {
    @Inject lateinit var nativeAppSupportUseCase: NativeAppSupportUseCase
    @Inject lateinit var confHelper: ConfHelper

    init {
        CustomerMobileApp.component.inject(this)
    }

    /**
     * Each LiveData is built on the first read of the public property that delegates to its lazy
     * holder.
     */
    private val nativeAppSupportFormsLazy = lazy { MutableLiveData<MutableList<Formly>>() }
    private val sentAppSupportMailLazy = lazy { MutableLiveData<Boolean>() }
    private val displayLazy = lazy { MutableLiveData<Display>() }

    val displayLiveData by displayLazy
    val nativeAppSupportFormsLiveData by nativeAppSupportFormsLazy
    val sentAppSupportMailLiveData by sentAppSupportMailLazy

    fun getForms() {
        nativeAppSupportFormsLiveData.value = confHelper.nativeAppSupportForms
    }

    /**
     * Runs on uiScope and returns the Job; the display moves to Loading before the call and back
     * to ShowContent on either outcome.
     */
    fun sendAppSupportMail(params: Map<String, String>): Job = uiScope.launch {
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.notification_material, R.string.loading)
        val requestValues = NativeAppSupportRequestValues(params)
        val result = nativeAppSupportUseCase(requestValues)

        when (result) {
            is Result.Success -> {
                displayLiveData.value = Display.EmptyState.ShowContent()
                sentAppSupportMailLiveData.value = true
            }
            is Result.Failure -> {
                displayLiveData.value = Display.EmptyState.ShowContent()
                // Only the first error of the failure reaches errorLiveData, and the sent flag
                // stays unchanged.
                errorLiveData.value = result.bmError.first()
            }
            is Result.Loading -> Unit
        }
    }
}
