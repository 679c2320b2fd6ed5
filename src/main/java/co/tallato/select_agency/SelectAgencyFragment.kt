/*
 * Lets the user pick an agency and returns the choice to the calling activity. The view model
 * comes from the app component and is handed to ViewModelProvider through an inline factory. Its
 * error, agency list and display LiveData drive the screen. A non-empty list becomes an
 * AgencyListAdapter: a tap sets result code 110 with the agency's legacy UUID and full name, saves
 * them to shared preferences and finishes. An empty list sets code 120 and finishes. Both general
 * and connectivity errors appear as an in-place error state whose retry reloads the list.
 */
package co.tallato.select_agency

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.databinding.FragmentSelectAgencyBinding
import co.tallato.domain.model.common.Display
import co.tallato.helpers.SharedPrefHelper
import co.tallato.widgets.emptystateview.EmptyStateLayout
import javax.inject.Inject
import org.octa.tallato.R

class SelectAgencyFragment : BaseMvvmFragment() {
    private lateinit var binding: FragmentSelectAgencyBinding

    lateinit var viewModel: SelectAgencyViewModel

    @Inject
    lateinit var sharedPrefHelper: SharedPrefHelper
    override fun onInject() {
        // Populates the @Inject field sharedPrefHelper that the click handler below uses.
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            FragmentSelectAgencyBinding.inflate(layoutInflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Fetched on every onViewCreated, but the factory only uses it when the ViewModelStore
        // holds no SelectAgencyViewModel yet; after recreation the stored instance is kept and
        // this one is dropped.
        val selectAgencyViewModel = CustomerMobileApp.appComponent.getSelectAgencyViewModel()
        // Hands the component-provided instance to the provider
        viewModel = ViewModelProvider(
            this,
            object : ViewModelProvider.Factory {
                // The cast is unchecked because the factory returns the same instance whatever
                // class is requested; only SelectAgencyViewModel is requested here.
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T =
                    selectAgencyViewModel as T
            }
        )[SelectAgencyViewModel::class.java]
        viewModel.apply {
            errorLiveData.observe(viewLifecycleOwner) {
                // Null emissions are skipped.
                it?.let(::handleError)
            }
            agencyListLiveData.observe(viewLifecycleOwner){agencyList->
                if(agencyList.isEmpty()) {
                    // No agency to choose from
                    activity?.setResult(
                       120
                    )
                    // Finishing right after setResult gives the caller code 120 with no data
                    // Intent.
                    activity?.finish()
                } else {
                    // Each emission creates a new adapter, which replaces the previous one through
                    // the binding's adapter variable.
                    binding.adapter = AgencyListAdapter(agencyList) {agency->
                        activity?.setResult(
                            110,
                            Intent().apply {
                                putExtra("INTENT_KEY_AGENCY_UUID", agency.legacyUUID)
                                putExtra("INTENT_KEY_ORG_NAME", agency.fullName)
                            })
                        // The choice is also saved locally, so it is kept apart from the result
                        // Intent that only the caller receives.
                        sharedPrefHelper.setSelectedAgencyData(agency.legacyUUID, agency.fullName)
                        activity?.finish()
                    }
                }
            }
            displayLiveData.observe(viewLifecycleOwner){
                // Only Loading and ShowContent change the layout; any other Display value leaves
                // it as it is.
                when(it){
                        is Display.EmptyState.Loading -> {
                            requireView().findViewById<EmptyStateLayout>(co.tallato.R.id.emptyStateLayout).showLoading(
                                R.drawable.ic_multiple_tickets_filled,
                                getString(R.string.loading)
                            )
                        }
                    is Display.EmptyState.ShowContent -> {
                        requireView().findViewById<EmptyStateLayout>(co.tallato.R.id.emptyStateLayout).showContent()
                    }
                    else -> {
                      // noop
                    }
                }
            }
        }
    }

    override fun onOffline() {
        super.onOffline()
        // Through the override below, this shows the connectivity error state in place instead of
        // a dialog.
        connectionErrorDialog()
    }

    override fun onOnline() {
        super.onOnline()
        // Every return to online reloads the agency list.
        viewModel.getAgencyList()
    }


    /**
     * The title, message and finish flag are ignored; every error routed here shows the generic
     * error state with a retry.
     */
    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        showErrorStateWithRetry()
    }

    override fun connectionErrorDialog(
        positiveTextId: Int,
        enableNegativeAction: Boolean,
        negativeTextId: Int,
        finishOnDismiss: Boolean,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit
    ) {
        // All dialog options and actions are ignored; the network title with the generic message
        // is shown in place.
        showErrorStateWithRetry(
            title = R.string.network_connectivity_error,
            content = co.tallato.sdk.R.string.something_went_wrong
        )
    }


    /**
     * The defaults give the generic popup error title and message.
     */
    private fun showErrorStateWithRetry(title: Int = R.string.popup_error, content: Int = co.tallato.sdk.R.string.something_went_wrong) {
        requireView().findViewById<EmptyStateLayout>(co.tallato.R.id.emptyStateLayout).showError(
            R.drawable.ic_error_alert,
            getString(title),
            getString(content),
            getString(R.string.popup_retry)
        ) {
            // Retry reloads through the view model, and the outcome arrives again through the
            // observers set in onViewCreated.
            viewModel.getAgencyList()
        }
    }
}
