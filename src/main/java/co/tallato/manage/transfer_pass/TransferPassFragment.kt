/*
 * Reads the source card from its arguments and gets the view model through a factory that returns
 * an injected instance. It then binds four LiveData: the display state, the pass list, errors and
 * the completed transfer. Tapping a pass checks that other cards are loaded, opens the card sheet,
 * and asks for confirmation before calling transferPass. On success it sets the activity result
 * before showing a dialog that finishes the activity.
 */
package co.tallato.manage.transfer_pass

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.fare_medium.fares.Fare
import co.tallato.manage.FareMediumSelectionBottomSheet
import co.tallato.widgets.emptystateview.EmptyStateLayout
import org.octa.tallato.R

/**
 * Moves a pass from the card of the "fare_media" argument to another of the rider's cards: the
 * rider taps one of the card's passes, picks the card in a sheet and confirms. Once moved, the
 * screen answers RESULT_OK with "fareMediumIdToFocus", the card the pass went to.
 */
class TransferPassFragment : BaseMvvmFragment() {

    private lateinit var viewModel: TransferPassViewModel
    private lateinit var fareMedium: FareMedium
    /**
     * Set only when the rider confirms, so the success text names the pass that was actually sent.
     */
    private var chosenFare: Fare? = null

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_manage_cards, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The "fare_media" argument is required; without it the !! throws while the view is
        // created.
        fareMedium = requireArguments().getParcelable("fare_media")!!
        val transferPassViewModel = CustomerMobileApp.appComponent.getTransferPassViewModel()
        // On recreation ViewModelProvider returns the stored instance, so the freshly injected one
        // is then unused.
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = transferPassViewModel as T
        }).get(TransferPassViewModel::class.java)
        val list = view.findViewById<RecyclerView>(R.id.recyclerViewCards)
        list.layoutManager = LinearLayoutManager(context)
        val emptyState = view.findViewById<EmptyStateLayout>(R.id.emptyStateLayout)
        viewModel.displayLiveData.observe(viewLifecycleOwner) {
            // Loading and ShowNoData get their own views; every other state shows the content.
            when (it) {
                is Display.EmptyState.Loading -> emptyState.showLoading(it.drawable, it.title)
                is Display.EmptyState.ShowNoData -> emptyState.showEmpty(it.drawable, it.descriptionText)
                else -> emptyState.showContent()
            }
        }
        // A new adapter is built for each emitted list rather than updating the old one.
        viewModel.faresLiveData.observe(viewLifecycleOwner) { list.adapter = PassesAdapter(it) }
        viewModel.errorLiveData.observe(viewLifecycleOwner) { handleError(it) }
        // The result is set before the dialog, so the caller gets RESULT_OK and the target card's
        // id once the dialog finishes the activity.
        viewModel.transferredLiveData.observe(viewLifecycleOwner) { to ->
            requireActivity().setResult(Activity.RESULT_OK, Intent().putExtra("fareMediumIdToFocus", to.fareMediumId))
            // Names the target by its nickname, or by its printed number when there is no
            // nickname.
            showDialog(getString(R.string.transfer_pass_confirm_title),
                getString(R.string.transfer_pass_success, chosenFare?.name, to.nickname ?: to.printedCardNumber), getString(R.string.ok),
                finishActivity = true, cancelable = false)
        }
        // Loads on first creation, and also after recreation if no pass list arrived yet, for
        // example when the first load failed.
        if (savedInstanceState == null || viewModel.faresLiveData.value == null) viewModel.load(fareMedium)
    }

    private fun onPassClick(fare: Fare) {
        // Empty both while the card list is still loading and when the rider has no other card;
        // either case stops here with an error.
        val others = viewModel.otherFareMediumsLiveData.value.orEmpty()
        if (others.isEmpty()) {
            showDefaultErrorDialog(errorMsg = getString(R.string.transfer_pass_no_other_card))
            return
        }
        val title = getString(R.string.transfer_pass_choose_card)
        // The sheet lists only the other cards; the picked card is passed to the callback as to.
        FareMediumSelectionBottomSheet(confHelper, others, title, true, false, false) { to ->
            showDialog(getString(R.string.transfer_pass_confirm_title),
                getString(R.string.transfer_pass_confirm_message, fare.name, to.nickname ?: to.printedCardNumber),
                getString(R.string.continuee), getString(R.string.popup_cancel), positiveAction = {
                    chosenFare = fare
                    viewModel.transferPass(fareMedium, fare, to)
                })
        }.show(childFragmentManager, title)
    }

    /**
     * Each row shows the pass name and sends its tap to onPassClick.
     */
    private inner class PassesAdapter(private val fares: List<Fare>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            holder.itemView.findViewById<TextView>(android.R.id.text1).text = fares[position].name
            // The listener reads fares at the bound position, and the list never changes inside
            // one adapter.
            holder.itemView.setOnClickListener { onPassClick(fares[position]) }
        }

        override fun getItemCount() = fares.size
    }
}
