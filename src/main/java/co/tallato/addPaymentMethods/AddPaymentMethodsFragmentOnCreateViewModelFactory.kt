package co.tallato.addPaymentMethods

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.tallato.base.componentViewModelFactory

/**
 * Makes AddPaymentMethodsFragment's view model from the app component (as the screens' view model
 * factories do).
 */
class AddPaymentMethodsFragmentOnCreateViewModelFactory<T : ViewModel>(viewModelClass: Class<T>) :
    ViewModelProvider.Factory by componentViewModelFactory(viewModelClass)
