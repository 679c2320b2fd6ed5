/*
 * Fetches the rider's cards through FareMediumRepository on the io scheduler, lists them with an
 * inner adapter, and opens a card's action screen on a tap. A focus id, taken from the arguments
 * or from reload, is held until the next load finishes and is then cleared, so the focused card
 * opens once. The Rx subscriptions are kept in one CompositeSubscription and cleared when the
 * fragment is destroyed.
 */
package co.tallato.manage

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.repository.FareMediumRepository
import co.tallato.widgets.emptystateview.EmptyStateLayout
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

import rx.subscriptions.CompositeSubscription

import javax.inject.Inject

/**
 * The rider's cards from the server, each with its nickname and number; a tap opens what can be
 * done with the card (ManageCardActionFragment). The card to focus on opens at once.
 */
class ManageCardsFragment : BaseMvvmFragment() {

    @Inject
    lateinit var fareMediumRepository: FareMediumRepository

    private val subscriptions = CompositeSubscription()
    private var fareMediumIdToFocus: String? = null

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_manage_cards, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        fareMediumIdToFocus = arguments?.getString(FOCUS)
        // The focus id is removed from the arguments, so when the view is created again, for
        // example on coming back from the card screen, that card does not open a second time.
        arguments?.remove(FOCUS)
        view.findViewById<RecyclerView>(R.id.recyclerViewCards).layoutManager = LinearLayoutManager(context)
        loadCards()
    }

    /** Reads the cards again (after a card changed), then focuses on [fareMediumId] if given. */
    fun reload(fareMediumId: String?) {
        fareMediumIdToFocus = fareMediumId
        loadCards()
    }

    private fun loadCards() {
        val emptyState = requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout)
        // The loading state stays until either callback shows the content; on failure the content
        // is shown as well, leaving the list empty or as it was, and the error goes to
        // handleError.
        emptyState.showLoading(R.drawable.available_passes_empty_state, R.string.loading)
        // getFareMediums is called with false and an empty map; applySchedulers delivers the
        // results on the main thread, where the views are touched.
        subscriptions.add(fareMediumRepository.getFareMediums(false, emptyMap())
            .compose(rxUtils.applySchedulers())
            .subscribe({ cards ->
                emptyState.showContent()
                requireView().findViewById<RecyclerView>(R.id.recyclerViewCards).adapter = CardsAdapter(cards)
                // A card opens only when its id equals the focus id; with no match nothing opens,
                // and the id is cleared in either case.
                cards.firstOrNull { it.fareMediumId == fareMediumIdToFocus }?.let { showCard(it) }
                fareMediumIdToFocus = null
            }, {
                emptyState.showContent()
                handleError(BMError.fromThrowable(it))
            }))
    }

    private fun showCard(fareMedium: FareMedium) {
        // The card screen goes on the back stack above this list, and ManageCardActionFragment
        // pops it when a card screen reports a change.
        replaceFragment(requireActivity() as androidx.appcompat.app.AppCompatActivity,
            ManageCardActionFragment.newInstance(fareMedium), R.id.container, addToBackStack = true)
    }

    override fun onDestroy() {
        // Clearing unsubscribes any load still running, so its callbacks no longer reach this
        // fragment's views.
        subscriptions.clear()
        super.onDestroy()
    }

    private inner class CardsAdapter(private val cards: List<FareMedium>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = object : RecyclerView.ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_manage_card, parent, false)) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val card = cards[position]
            holder.itemView.findViewById<TextView>(R.id.textViewFareMediaNickname).text = card.nickname
            holder.itemView.findViewById<TextView>(R.id.textViewId).text = getString(R.string.fare_medium_id, card.printedCardNumber)
            holder.itemView.setOnClickListener { showCard(card) }
        }

        override fun getItemCount() = cards.size
    }

    companion object {
        private const val FOCUS = "fareMediumIdToFocus"

        fun newInstance(fareMediumIdToFocus: String?) = ManageCardsFragment().apply {
            arguments = bundleOf(FOCUS to fareMediumIdToFocus)
        }
    }
}
