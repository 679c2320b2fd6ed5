package co.tallato.base

import android.content.Context

import androidx.annotation.StringRes
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import co.tallato.CustomerMobileApp
import co.tallato.domain.model.common.BMError

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base of the view models: their coroutines run on the main thread in [uiScope] and stop when the
 * view model is cleared; an error for the screen to show goes to [errorLiveData].
 */
abstract class BaseViewModel : ViewModel() {

    @Inject
    lateinit var context: Context

    protected val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    val errorLiveData = MutableLiveData<BMError>()

    init {
        CustomerMobileApp.component.inject(this)
    }

    fun getString(@StringRes resId: Int): String = context.getString(resId)

    override fun onCleared() {
        super.onCleared()
        uiScope.cancel()
    }
}
