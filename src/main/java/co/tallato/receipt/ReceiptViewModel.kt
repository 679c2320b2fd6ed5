/*
 * Loads barcode details for an order on uiScope through the injected use case. It reports
 * progress, the result or an error through LiveData that ReceiptFragment observes.
 */
package co.tallato.receipt

import android.view.View
import androidx.lifecycle.MutableLiveData
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.payments.IncommBarcodeDetailUseCase
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import kotlinx.coroutines.launch
import javax.inject.Inject

class ReceiptViewModel : BaseViewModel() {

    @Inject
    lateinit var incommBarcodeDetailUseCase: IncommBarcodeDetailUseCase

    /**
     * Created lazily on first access, which is when the fragment starts observing.
     */
    val barcodeDetailsLiveData by lazy { MutableLiveData<IncommBarcodeDetail>() }
    val displayLiveData by lazy { MutableLiveData<Display>() }

    init {
        CustomerMobileApp.component.inject(this)
    }

    /**
     * Returns the launched Job. On success only barcodeDetailsLiveData is set; the progress
     * display goes back to GONE only on failure.
     */
    fun getBarcodeDetails(orderUuid: String) = uiScope.launch {
        displayLiveData.value = Display.ProgressBar(View.VISIBLE)

        val result = incommBarcodeDetailUseCase.invoke(orderUuid)

        when (result) {
            is Result.Success -> {
                barcodeDetailsLiveData.value = result.data
            }
            is Result.Failure -> {
                // Only the first error from the failure's error list is published.
                errorLiveData.value = result.bmError.first()
                displayLiveData.value = Display.ProgressBar(View.GONE)

            }
            is Result.Loading -> Unit
        }
    }
}
