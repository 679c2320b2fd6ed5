/*
 * Shows the rider's fare media and attaches a fixed set of pass ids to the one they confirm.
 * onCreate reads the pass ids and allowed rider types from the arguments and restores any earlier
 * selection. onViewCreated builds the view model, subscribes to its display, list and error
 * LiveData, then starts the first load. A tap on a card checks it against the allowed rider types
 * before a confirm dialog sends the attach request. When the view model reports success, the
 * empty-state button restarts ManageCardsActivity with the chosen card id.
 */
package co.tallato.manage.unattach_passes

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.manage.ManageCardsActivity
import co.tallato.transfer_virtual_card.FareMediumSelectionAdapter
import co.tallato.widgets.LinearRecyclerView
import co.tallato.widgets.emptystateview.EmptyStateLayout
import co.tallato.widgets.swiperefreshlayout.BmSwipeRefreshLayout
import javax.inject.Inject
import org.octa.tallato.R

/**
 * Allow user to choose fareMedium to attach unattached passes to
 */
class FareMediumListToAttachPassFragment : BaseMvvmFragment() {

    /**
     * Filled by appComponent.inject in onInject, and read in onViewCreated to log that this screen
     * was shown.
     */
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    private lateinit var listToAttachPassViewModel: FareMediumListToAttachPassViewModel
    /**
     * Pass ids taken from the arguments and sent unchanged with every attach request.
     */
    var passesToAttach: ArrayList<String> = arrayListOf()
    /**
     * Fare media ids allowed for these passes. When the list is empty, the rider-type check in the
     * selection handler is skipped.
     */
    private var commonRiderTypes: ArrayList<String> = arrayListOf()
    /**
     * Set only when the user confirms a card. It is saved in onSaveInstanceState so the success
     * button can still send it after the fragment is recreated.
     */
    var selectedFareMediumId: String = ""

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LayoutInflater.from(context)
            .inflate(R.layout.fragment_attach_passes_to_faremedium, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        analyticsPlatformAdapter.fareMediumsToAttachPassesDisplayed()
        val viewModel = CustomerMobileApp.appComponent.getFareMediumListToAttachPassViewModel()
        // The factory ignores modelClass and returns the instance from appComponent.
        // ViewModelProvider calls the factory only when this fragment has no stored model, so
        // after rotation the old model is kept and the new instance is dropped.
        listToAttachPassViewModel =
            ViewModelProvider(this, object : ViewModelProvider.Factory {
                @Suppress("UNCHECKED_CAST")
                override fun <T : ViewModel> create(modelClass: Class<T>): T = viewModel as T
            }).get(FareMediumListToAttachPassViewModel::class.java)
        // Observers are registered before the load starts because LiveData gives a late observer
        // only the latest value, and an earlier loading state would be missed.
        observerLiveData()
        listToAttachPassViewModel.showLoadingAndGetFareMediums()
        requireView().findViewById<BmSwipeRefreshLayout>(R.id.swipeRefreshLayoutUnAttachPass).setOnRefreshListener {
            listToAttachPassViewModel.getFareMediums() }
    }

    private fun observerLiveData() {
        observeDisplayLiveData()
        observeFareMediumListLiveData()
    }

    private fun observeFareMediumListLiveData() {
        // Each list emission builds a new adapter over the whole list and replaces the one on the
        // RecyclerView, so the rows always match the latest list.
        listToAttachPassViewModel.fareMediumLiveData.observe(
            viewLifecycleOwner,
            Observer<List<FareMedium>> { fareMediums ->
                val adapter = FareMediumSelectionAdapter(
                    fareMediums,
                    confHelper,
                    2,
                    true,
                    false,
                    false
                ) { fareMedium: FareMedium ->
                    val fareMediumName = fareMedium.fareCategory?.fareCategoryName
                    val nickName = fareMedium.nickname
                    // With no nickname, the card is named by the last four characters of its
                    // printed number, so "600012345678" becomes "5678". A number shorter than four
                    // characters is used whole.
                    val body = if (nickName.isNullOrEmpty()) {
                        String.format(getString(R.string.attach_passes_dialog_body_2), fareMedium.printedCardNumber?.takeLast(4))
                    } else {
                        String.format(getString(R.string.attach_passes_dialog_body_1), fareMedium.nickname)
                    }
                    // A card is rejected only when three things hold: the allowed list is
                    // non-empty, the card has a category name, and its fareMediaId is not in the
                    // list. Example: with allowed ["A"], a card named "Adult" with fareMediaId "B"
                    // gets the invalid dialog. A card with no category name goes straight to
                    // confirmation.
                    if ((commonRiderTypes.isNotEmpty() && !fareMediumName.isNullOrEmpty()) && !(commonRiderTypes.contains(
                            fareMedium.fareCategory?.fareMediaId
                        ))
                    ) {
                        showDialog(getString(R.string.attach_passes_dialog_title_invalid_selection),
                            getString(R.string.attach_passes_dialog_body_invalid_selection),
                            getString(R.string.ok))
                    } else {
                        // The id is stored before the attach call, so the success handler can read
                        // it once the view model reports success.
                        showDialog(getString(R.string.attach_passes_dialog_title),
                            body, getString(R.string.continuee), getString(R.string.popup_cancel),
                            positiveAction = {
                                selectedFareMediumId = fareMedium.fareMediumId
                                listToAttachPassViewModel.attachPassesToFareMedium(
                                    passesToAttach,
                                    selectedFareMediumId
                                )
                            }
                        )
                    }
                }
                requireView().findViewById<LinearRecyclerView>(R.id.fareMediumRecyclerView)
                    .setAdapter(adapter)
            })
    }

    private fun observeDisplayLiveData() {
        listToAttachPassViewModel.displayLiveData.observe(viewLifecycleOwner, Observer { display ->
            when (display) {
                is Display.SwipeRefreshLayout -> {
                    val swipeRefreshLayout = requireView().findViewById<BmSwipeRefreshLayout>(R.id.swipeRefreshLayoutUnAttachPass)
                    swipeRefreshLayout?.isRefreshing = display.isRefreshing
                }
                is Display.EmptyState.Success -> {
                    // successTextContent is force-unwrapped, so any Success state sent here must
                    // carry content text or this call throws.
                    requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayoutUnAttachedPasses).showSuccess(
                        imageDrawable = display.imageDrawable,
                        titleText = getString(display.successTextTitle),
                        contentText = getString(display.successTextContent!!),
                        actionBtnText = getString(display.successButtonText)){
                        val intent = Intent(context, ManageCardsActivity::class.java)
                        intent.putExtra("fareMediumIdToFocus", selectedFareMediumId)
                        // CLEAR_TASK with NEW_TASK removes the current task, so Back cannot return
                        // to this flow after a successful attach.
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                        startActivity(intent)
                        activity?.overridePendingTransition(R.anim.slide_from_right, R.anim.slide_to_left)
                    }
                }
                is Display.EmptyState.ShowContent ->{
                    requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayoutUnAttachedPasses).showContent()
                }
                is Display.EmptyState.Loading ->{
                    requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayoutUnAttachedPasses).showLoading(
                        display.drawable,
                        display.title
                    )
                }
                is Display.EmptyState.ShowNoData ->{
                    // The no-data state uses a fixed icon and message. It ignores the fields of
                    // the display object and passes an empty third argument.
                    requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayoutUnAttachedPasses).showError(
                        R.drawable.tickets_material,
                        R.string.transfer_virtual_card_no_cards_available,""
                    )
                }
                else -> {}
            }
        })
        // A null error is ignored. Code 607095 shows the server's message, or an empty one when
        // the message is null. Every other code goes to handleError.
        listToAttachPassViewModel.errorLiveData.observe(viewLifecycleOwner, Observer { error ->
            error?.let {
                when (it.code) {
                    // Pass already activated or spoiled
                    607095 -> {
                        val errorMessage = it.message.orEmpty()
                        displayPassActivatedSpoiledError(errorMessage)
                    }
                    else -> handleError(error)
                }
            }
        })
    }

    /**
     * Dismissing this dialog sets result code 110 on the host activity and finishes it, so the
     * caller sees that result.
     */
    private fun displayPassActivatedSpoiledError(errorMessage: String) {
        val title = getString(R.string.popup_error)
        val positiveButton = getString(R.string.popup_dismiss)
        showDialog(
            title = title,
            content = errorMessage,
            positiveText = positiveButton,
            positiveAction = {
                activity?.setResult(110)
                activity?.finish()
            })
    }

    override fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Connectivity changes are passed on to the view model. These methods are not called before
     * onViewCreated sets listToAttachPassViewModel.
     */
    override fun onOffline() {
        listToAttachPassViewModel.setOnline(false)
    }

    override fun onOnline() {
        listToAttachPassViewModel.setOnline(true)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing arguments fall back to empty lists, which also turns off the rider-type check.
        passesToAttach = arguments?.getStringArrayList(ARGS_PASSES_TO_ATTACH) ?: arrayListOf()
        commonRiderTypes = arguments?.getStringArrayList(ARGS_COMMON_RIDER_TYPE) ?: arrayListOf()
        // Restores the selection saved in onSaveInstanceState, so a recreated fragment still knows
        // the chosen card.
        selectedFareMediumId = savedInstanceState?.getString(STATE_SELECTED_FARE_MEDIUM_ID) ?: ""
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(STATE_SELECTED_FARE_MEDIUM_ID, selectedFareMediumId)
    }

    companion object {

        val ARGS_PASSES_TO_ATTACH = "ARGS_PASSES_TO_ATTACH"

        val ARGS_COMMON_RIDER_TYPE = "ARGS_COMMON_RIDER_TYPE"

        private const val STATE_SELECTED_FARE_MEDIUM_ID = "STATE_SELECTED_FARE_MEDIUM_ID"

        /**
         * Packs both lists under the keys that onCreate reads back.
         */
        fun newInstance(list : ArrayList<String>,riderTypes : ArrayList<String>): FareMediumListToAttachPassFragment {
            val args = Bundle().apply {
                putStringArrayList(ARGS_PASSES_TO_ATTACH,list)
                putStringArrayList(ARGS_COMMON_RIDER_TYPE,riderTypes)

            }
            return FareMediumListToAttachPassFragment().apply { arguments = args }
        }
    }
}
