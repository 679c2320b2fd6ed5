package co.tallato.init_fare_capping

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.tallato.CustomerMobileApp

/**
 * Hands the provider the app component's view model, as the class given.
 */
class InitFareCappingViewModelFactory(
    private val viewModelClass: Class<InitFareCappingViewModel>
) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        viewModelClass.cast(CustomerMobileApp.component.getInitFareCappingViewModel()) as T
}
