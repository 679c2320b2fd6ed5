package co.tallato.base

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.di.components.AppComponent
import javax.inject.Inject

/**
 * Base of the app's activities. analyticsPlatformAdapter is filled when the subclass injects
 * itself through the app component.
 */
abstract class BaseActivity : AppCompatActivity() {

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    /**
     * A factory that hands out the app component's view model of [viewModelClass], taken from the
     * component's getter for that class.
     */
    fun <T : ViewModel> createViewModel(viewModelClass: Class<T>): ViewModelProvider.Factory =
        componentViewModelFactory(viewModelClass)
}

/** The factory of [BaseActivity.createViewModel] (also the fragments' createViewModel(Class)). */
fun <T : ViewModel> componentViewModelFactory(viewModelClass: Class<T>): ViewModelProvider.Factory =
    object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = AppComponent::class.java.methods
            .first { it.parameterTypes.isEmpty() && it.returnType == viewModelClass }
            .invoke(CustomerMobileApp.component) as VM
    }
