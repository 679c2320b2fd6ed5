/*
 * Shows fare-capping data for one fare medium. newInstance packs the medium and a capping type
 * into the arguments, and onViewCreated reads them back, fills the header, attaches an
 * InitFareCappingAdapter and asks the view model to load data for the medium's id. Each Result
 * that fareCappingData emits goes through loadFareCapping, which switches the EmptyStateLayout
 * between loading, content and error states. The inherited error hooks are overridden so failures
 * appear inside that layout instead of as dialogs, and the info menu is enabled only when the
 * configuration allows it for this screen's name.
 */
package co.tallato.init_fare_capping

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.InfoMenuBaseFragment
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.init_fare_capping.InitFareCappingData
import co.tallato.widgets.LinearDividerRecyclerView
import co.tallato.widgets.emptystateview.EmptyStateLayout
import javax.inject.Inject
import org.octa.tallato.R

class InitFareCappingFragment : InfoMenuBaseFragment() {

    /**
     * Filled by onInject through the application component and used only to report whether loading
     * succeeded or failed.
     */
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    /**
     * Assigned only in onViewCreated when the arguments hold a FareMedium. loadFareCapping can
     * rely on it because the observer that calls it is registered in that same branch, after the
     * assignment.
     */
    private lateinit var fareCappingAdapter: InitFareCappingAdapter
    lateinit var viewModel: InitFareCappingViewModel

    companion object {
        /**
         * The keys "FareMedium" and "FareCappingType" must match those read in onViewCreated.
         * Either value may be null; with a null medium, onViewCreated skips all setup and the
         * inflated layout is left as it is.
         */
        fun newInstance(
            fareMedium: FareMedium?,
            fareCappingType: String?
        ): InitFareCappingFragment {
            return InitFareCappingFragment().apply {
                arguments = Bundle().also {
                    it.putParcelable("FareMedium", fareMedium)
                    it.putString("FareCappingType", fareCappingType)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is scoped to this fragment, so the same view model instance is kept across
        // configuration changes instead of being rebuilt.
        viewModel = ViewModelProvider(
            this,
            InitFareCappingViewModelFactory(
                InitFareCappingViewModel::class.java
            )
        )[InitFareCappingViewModel::class.java]

        // Inflate menu only if info icon is set to show for this screen
        if (confHelper.isInfoIconEnabledFor("init_fare_capping")) {
            setHasOptionsMenu(true)
            setOptionsMenuEnabled(true)
        }
    }
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_init_fare_capping, container, false)
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        arguments?.getParcelable<FareMedium?>("FareMedium")?.let {
            requireView().findViewById<TextView>(R.id.textViewFareMediaNickname).text = it.nickname
            requireView().findViewById<TextView>(R.id.textViewId).text =
                String.format(
                    getString(R.string.fare_medium_id),
                    it.printedCardNumber
                )
            fareCappingAdapter =
                InitFareCappingAdapter(
                    confHelper,
                    arguments?.getString("FareCappingType")
                )
            requireView().findViewById<LinearDividerRecyclerView>(R.id.recyclerViewFareCapping).adapter =
                fareCappingAdapter
            // Bound to viewLifecycleOwner so updates stop when the view is destroyed, and a
            // recreated view registers its own observer.
            viewModel.fareCappingData.observe(viewLifecycleOwner) {
                loadFareCapping(it)
            }
            // The request is keyed by fareMediumId, not by the nickname or printed number shown
            // above.
            viewModel.loadFareCappings(it.fareMediumId)
        }
    }

    private fun loadFareCapping(it: Result<InitFareCappingData>?) {
        it?.let {
            // showContent runs first for every non-null result and a later branch overrides it.
            // Loading ends up showing the spinner, and Success with items leaves the list visible.
            requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showContent()
            if (it is Result.Loading) {
                requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showLoading()
            } else if (it is Result.Success) {
                // Success is reported before the list is checked, so an empty result still counts
                // as a successful load.
                analyticsPlatformAdapter.fareCappingLoaded("success","")
                // isNullOrEmpty covers null data, a null list and an empty list. For example,
                // Success with zero cappings shows the empty state, whose button finishes the host
                // activity.
                if (!it.data?.fareCappingList.isNullOrEmpty()) {
                    fareCappingAdapter.submitList(it.data?.fareCappingList)
                } else {
                    requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showError(
                        R.drawable.available_passes_empty_state,
                        getString(R.string.fare_capping_unavailable),
                        null,
                        getString(R.string.use_tickets_go_back),
                    ) {
                        activity?.finish()
                    }
                }
            } else if (it is Result.Failure) {
                // Only the first entry of bmError is reported to analytics and handed to
                // handleError.
                val error = it.bmError.first()
                analyticsPlatformAdapter.fareCappingLoaded("failure",error.message)
                handleError(error)
            }
        }
    }

    /**
     * The title and finishActivity arguments are ignored. The error always appears inline under
     * the generic popup_error title with the given message.
     */
    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showError(
            R.drawable.error_material,
            R.string.popup_error,
            errorMsg
        )
    }

    /**
     * All button texts and actions passed in are ignored, and a fixed connection-error title and
     * body are shown in the layout instead.
     */
    override fun connectionErrorDialog(
        positiveTextId: Int,
        enableNegativeAction: Boolean,
        negativeTextId: Int,
        finishOnDismiss: Boolean,
        positiveAction: () -> Unit,
        negativeAction: () -> Unit
    ) {
        requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showError(
            R.drawable.error_material,
            R.string.change_password_popup_conErrorTitle,
            R.string.change_password_Popup_con_error_body
        )
    }

    override fun showAboutScreenDialog() {
        // The host activity's "title" extra takes priority, with fare_capping_title as the
        // fallback. The message wording then depends on useWordingFare.
        val title = activity?.intent?.getStringExtra("title") ?: getString(R.string.fare_capping_title)
        showDialog(getString(R.string.info_alert_title,title), getString(
            if (confHelper.useWordingFare)
                R.string.info_message_init_fare_capping_screen_fare
            else
                R.string.info_message_init_fare_capping_screen
        ),getString(R.string.ok))
    }

    /**
     * Matches the key passed to isInfoIconEnabledFor in onCreate.
     */
    override fun getScreenName(): String {
        return "init_fare_capping"
    }
}
