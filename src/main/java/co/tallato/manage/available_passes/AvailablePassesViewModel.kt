/*
 * Loads the fares held on a fare medium and activates a pass from a deep link, turning each
 * use-case result into LiveData updates for the screen. Both request methods first post a loading
 * state to displayLiveData, and their callbacks replace it with a content, no-data or error state.
 * The two use cases are lateinit and must be assigned before either request method runs. Fare
 * results flow through setFares, which also feeds the analytics and accessibility streams, while
 * activation reports only through the success or error stream.
 */
package co.tallato.manage.available_passes

import androidx.lifecycle.MutableLiveData
import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.fare_medium.FareMediumDeepLinkActivationUseCaseValue
import co.tallato.domain.interactor.fare_medium.FareMediumDeepLinkPassActivationUseCase
import co.tallato.domain.interactor.fare_medium.FareMediumRequestValues
import co.tallato.domain.interactor.fare_medium.GetFareMediumContents
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.fare_medium.fare_contents.FareMediumContents
import co.tallato.domain.model.fare_medium.fares.Fare
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Api.JsonResponse
import co.tallato.sdk.BMErrors
import org.octa.tallato.R
import rx.SingleSubscriber

class AvailablePassesViewModel(
    private val confHelper: ConfHelper
) : BaseViewModel() {
    /**
     * This is set from outside after construction, so calling getFares before assigning it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var fareMediumContentUseCase: GetFareMediumContents
    lateinit var fareMediumDeepLinkPassActivationUseCase: FareMediumDeepLinkPassActivationUseCase

    /**
     * Each stream is created on first access, so observers and the posting code share one instance
     * per view model.
     */
    val faresLiveData: MutableLiveData<List<Fare>> by lazy(::MutableLiveData)
    val displayLiveData: MutableLiveData<Display> by lazy(::MutableLiveData)
    val analyticsStatusMessageLiveData: MutableLiveData<Pair<String, String>> by lazy(::MutableLiveData)
    val accessibilityLiveData: MutableLiveData<Boolean> by lazy(::MutableLiveData)
    val activationSuccessLiveData: MutableLiveData<Boolean> by lazy(::MutableLiveData)
    val activationErrorLiveData: MutableLiveData<BMError> by lazy(::MutableLiveData)

    /**
     * Coordinates are sent in their decimal string form, for example 33.5 becomes "33.5".
     */
    fun deepLinkPassActivation(uuid: String, lat: Double, lon: Double) {

        displayLiveData.value = Display.EmptyState.Loading(R.drawable.available_passes_empty_state, R.string.loading)

        fareMediumDeepLinkPassActivationUseCase.singleExecute(
            FareMediumDeepLinkActivationUseCaseValue(lat.toString(), lon.toString(), uuid),
            object : SingleSubscriber<JsonResponse?>() {
                override fun onSuccess(response: JsonResponse?) {
                    // The loading state is cleared before the response is inspected, so the screen
                    // shows content whether or not the activation worked.
                    displayLiveData.value = Display.EmptyState.ShowContent()
                    // A response can arrive on the success path yet carry an errors array. Only
                    // the first entry's code and message are forwarded, so with two errors the
                    // second is dropped.
                    if (response?.errors != null && response.errors.length() > 0) {
                        val bmErrors = BMErrors(response)
                        activationErrorLiveData.value =
                                BMError(bmErrors.errors[0].code, bmErrors.errors[0].message)
                    } else {
                        activationSuccessLiveData.value = true
                    }
                }

                override fun onError(error: Throwable) {
                    displayLiveData.value = Display.EmptyState.ShowContent()
                    activationErrorLiveData.value = BMError.fromThrowable(error)
                }
            })
    }

    fun getFares(uuid: String) {
        displayLiveData.value = Display.EmptyState.Loading(R.drawable.available_passes_empty_state, R.string.loading)

        fareMediumContentUseCase.singleExecute(FareMediumRequestValues(uuid),
            object : SingleSubscriber<FareMediumContents>() {
                override fun onSuccess(fareMediumContents: FareMediumContents?) {
                    // A null contents object and a null fares list both take the error branch with
                    // a BMError of code 0, while an empty list still goes to setFares.
                    fareMediumContents?.fares?.let { fares ->
                        setFares(fares.toMutableList()) }
                        ?: run {
                            errorLiveData.value = BMError(0)
                            displayLiveData.value = Display.EmptyState.Error(
                                R.drawable.error_material,
                                R.string.change_password_popup_conErrorTitle,
                                R.string.change_password_Popup_con_error_body
                            )
                        }
                }

                override fun onError(error: Throwable) {
                    errorLiveData.value = BMError.fromThrowable(error)
                    displayLiveData.value = Display.EmptyState.Error(
                        R.drawable.error_material,
                        R.string.change_password_popup_conErrorTitle,
                        R.string.change_password_Popup_con_error_body
                    )
                }
            }
        )
    }

    /**
     * Chooses between showing the list and showing a no-data state. An empty list leaves
     * faresLiveData untouched, so a list posted earlier is not cleared.
     */
    fun setFares(fares: MutableList<Fare>) {

        if (fares.isNotEmpty()) {
            // Analytics records success either way. With three fares the pair is ("success", "")
            // and the list of three is posted.
            analyticsStatusMessageLiveData.value = Pair("success", "")
            displayLiveData.value = Display.EmptyState.ShowContent()
            faresLiveData.value = fares
        } else {
            // The analytics message always uses the non-fare wording, while the on-screen text
            // below switches on useWordingFare.
            analyticsStatusMessageLiveData.value = Pair("success", getString(R.string.use_tickets_no_available_passes))
            displayLiveData.value = Display.EmptyState.ShowNoData(
                R.drawable.available_passes_empty_state,
                if (confHelper.useWordingFare)
                    R.string.use_tickets_no_available_passes_fare
                else
                    R.string.use_tickets_no_available_passes
            )
            // This is set to true only on the empty path, and nothing here resets it.
            accessibilityLiveData.value = true
        }
    }
}
