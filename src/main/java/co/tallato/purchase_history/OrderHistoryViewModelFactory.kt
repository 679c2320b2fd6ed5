package co.tallato.purchase_history

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.tallato.base.componentViewModelFactory

/**
 * Hands out the app component's view model of [viewModelClass].
 */
class OrderHistoryViewModelFactory<T : ViewModel>(viewModelClass: Class<T>) :
    ViewModelProvider.Factory by componentViewModelFactory(viewModelClass)
