/*
 * Shows the user's fare caps in a list backed by FareCappingViewModel, switching an
 * EmptyStateLayout between loading, content, no-data and error states. When the view is created,
 * it supplies the injected view model through a ViewModelProvider, starts the fetch, and then
 * observes errors, the fare cap list and the display state. Network and default error callbacks
 * from the base fragment are shown as an in-layout error whose retry calls getFareCapping again.
 */
package co.tallato.fare_capping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.R.id
import co.tallato.base.BaseMvvmFragment
import co.tallato.databinding.FragmentFareCappingBinding
import co.tallato.domain.model.common.Display
import co.tallato.widgets.emptystateview.EmptyStateLayout
import org.octa.tallato.R

class FareCappingFragment : BaseMvvmFragment() {

    private lateinit var binding: FragmentFareCappingBinding
    lateinit var viewModel: FareCappingViewModel

    /**
     * Injection runs in the constructor, so injected members are ready before any lifecycle
     * callback.
     */
    init {
        onInject()
    }

    /**
     * The default arguments give a generic error title and message. Retry re-runs the fetch, and
     * its results arrive through the observers registered in onViewCreated.
     */
    private fun showErrorStateWithRetry(@StringRes title: Int = R.string.popup_error,
                                        @StringRes content: Int = co.tallato.sdk.R.string.something_went_wrong) {
        emptyStateLayout.showError(R.drawable.ic_error_alert
                , getString(title)
                , getString(content)
                , getString(R.string.popup_retry)
        ) { viewModel.getFareCapping() }
    }

    /**
     * The wording follows useWordingFare and the subtitle is blank. The action button closes the
     * hosting activity.
     */
    private fun showNoData() {
        return emptyStateLayout.showEmpty(R.drawable.ic_farecapping_filled
                , getString(if (confHelper.useWordingFare) { R.string.fare_capping_no_fare_caps_found_fare } else { R.string.fare_capping_no_fare_caps_found })
                , ""
                , getString(R.string.fare_medium_card_action_done)
        ) { activity?.finish() }
    }

    /**
     * All parameters are ignored; a connection error is shown inline as a network connectivity
     * error with retry instead of a dialog.
     */
    override fun connectionErrorDialog(
            positiveTextId: Int,
            enableNegativeAction: Boolean,
            negativeTextId: Int,
            finishOnDismiss: Boolean,
            positiveAction: () -> Unit,
            negativeAction: () -> Unit
    ) {
        showErrorStateWithRetry(R.string.network_connectivity_error, co.tallato.sdk.R.string.something_went_wrong)
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        binding = FragmentFareCappingBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val fareCappingViewModel = CustomerMobileApp.appComponent.getFareCappingViewModel()
        // Hands the injected view model to the provider
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            // The factory returns the same instance whatever modelClass is asked for, so the cast
            // only holds for FareCappingViewModel. If the provider's store already holds one for
            // this fragment, that instance is returned and the factory is not called.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = fareCappingViewModel as T
        }).get(FareCappingViewModel::class.java)

        // The fetch starts before the observers are attached; LiveData delivers its latest value
        // once they register.
        viewModel.getFareCapping()

        viewModel.errorLiveData.observe(this, { t -> t?.let { handleError(it) } })
        viewModel.getFareCappingLiveData().observe(this, {
            // Each list emission builds a new adapter, which recomputes all binding data for the
            // rows.
            binding.adapter = FareCappingAdapter(context, confHelper, it)
        })
        // Display states other than these three are ignored here.
        viewModel.getDisplayLiveData().observe(this, {
            when (it) {
                is Display.EmptyState.ShowContent -> {
                    emptyStateLayout.showContent()
                }
                is Display.EmptyState.Loading -> emptyStateLayout.showLoading(R.drawable.ic_farecapping_filled,
                        viewModel.getString(R.string.loading))
                is Display.EmptyState.ShowNoData -> {
                    showNoData()
                }
                else -> Unit
            }
        })
    }

    /**
     * Looked up on each access. requireView throws when the fragment has no view, for example
     * before onCreateView returns or after the view is destroyed.
     */
    private val emptyStateLayout: EmptyStateLayout
        get() = requireView().findViewById(R.id.emptyStateLayout)

    /**
     * The arguments are ignored; the generic error state with retry is shown instead.
     */
    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        showErrorStateWithRetry()
    }
}
