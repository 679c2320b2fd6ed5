/*
 * Lets the user pick one of their virtual fare cards and transfer it, then finishes the host
 * activity with a result code. onCreate obtains the view model and reads transfer settings from
 * confHelper. onViewCreated wires the click listeners, reads an optional preselected card id from
 * the activity intent and starts observing the card list. Choosing a card, either through the
 * popup list or by preselection, sets selectedFareMediumUuid, which the transfer button requires
 * before transferVirtualCard runs. fareMedia, selectedFareMediumUuid and cardListShowing are
 * shared between the observers, the popup and canGoBack.
 */
package co.tallato.transfer_virtual_card

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.Toast
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.databinding.FragmentTransferVirtualCardBinding
import co.tallato.databinding.VirtualCardSelectionDialogBinding
import co.tallato.domain.model.common.Result
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.widgets.util.Util
import co.tallato.widgets.util.postDelay
import javax.inject.Inject
import org.octa.tallato.R

class TransferVirtualCardFragment : BaseMvvmFragment() {
    private lateinit var binding: FragmentTransferVirtualCardBinding

    /**
     * A new popup is built on each showCardListDialog call; onDestroyView and canGoBack dismiss
     * it.
     */
    internal var cardListPopup: PopupWindow? = null

    /**
     * Holds the last non-empty card list from a successful load; the popup adapter reads it.
     */
    private var fareMedia: List<FareMedium>? = null

    /**
     * Stays null until a card is chosen; the transfer button checks it before calling
     * transferVirtualCard.
     */
    private var selectedFareMediumUuid: String? = null

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    private lateinit var viewModel: TransferVirtualCardViewModel

    /**
     * Blocks a second popup from opening; the popup's dismiss listener and canGoBack reset it.
     */
    private var cardListShowing = false

    private var maxTransferCount: Int = 0
    private var transferCountResetPeriod: Int = 0

    /**
     * Matched against FareMedium.fareMediumId, not uuid, when the card list arrives.
     */
    private var preselectedFareMediumId: String? = null

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is scoped to this fragment, so the view model outlives view recreation.
        viewModel = ViewModelProvider(
            this,
            createViewModel(TransferVirtualCardViewModel::class.java)
        ).get(TransferVirtualCardViewModel::class.java)
        maxTransferCount = confHelper.getMaxTransferCount()
        transferCountResetPeriod = confHelper.getTransferCountResetPeriod()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragmentTransferVirtualCardBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Both the selected-card text and the selection prompt open the same card list.
        binding.textSelectedCard.setOnClickListener { showCardListDialog() }
        binding.textCardSelection.setOnClickListener { showCardListDialog() }

        // Shows the form before the first loading state arrives from the view model.
        binding.resultStateLayout.showContent()

        activity?.intent?.getStringExtra("fare_media_id")?.let {
            preselectedFareMediumId = it
        }

        // There are three outcomes: no card chosen shows a toast, offline shows the connection
        // dialog, otherwise the transfer starts.
        binding.buttonTransfer.setOnClickListener {
            if (selectedFareMediumUuid != null) {
                if (isOnline) {
                    transferVirtualCard()
                } else {
                    connectionErrorDialog()
                }
            } else {
                Toast.makeText(
                    context,
                    getString(R.string.select_card_to_transfer),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
        loadVirtualCards()
    }

    override fun onDestroyView() {
        // Dismissed here so the popup does not stay attached after the fragment's view is gone.
        cardListPopup?.dismiss()
        super.onDestroyView()
    }

    private fun loadVirtualCards() {
        // Observing with viewLifecycleOwner stops updates once the view is destroyed.
        viewModel.virtualCards.observe(viewLifecycleOwner) {
            when (it) {
                is Result.Loading -> {
                    binding.resultStateLayout.showLoading(
                        R.drawable.box_material,
                        getString(R.string.loading)
                    )
                }
                is Result.Success -> {
                    binding.resultStateLayout.showContent()
                    (it.data)?.let { fareMedia: List<FareMedium> ->
                        if (fareMedia.isNotEmpty()) {
                            // The list is stored only when non-empty; null data keeps the content
                            // state with nothing stored.
                            this.fareMedia = fareMedia
                            // Every matching card with a nonzero remainingTransferCount is
                            // selected in turn, so if several match, the last one wins; a card
                            // with 0 remaining is skipped.
                            if (preselectedFareMediumId != null) {
                                fareMedia.forEach { fareMedium: FareMedium ->
                                    if (fareMedium.fareMediumId == preselectedFareMediumId) {
                                        if (fareMedium.remainingTransferCount != 0) {
                                            onSelectVirtualCard(fareMedium)
                                        }
                                    }
                                }
                            }
                        } else {
                            binding.resultStateLayout.showEmpty(
                                R.drawable.error_material,
                                getString(R.string.transfer_virtual_card_no_cards_available)
                            )
                        }
                    }
                }
                is Result.Failure -> {
                    // The offline message takes precedence. Otherwise the first bmError message is
                    // used when it is non-null, and the generic text remains as the fallback.
                    var message = getString(co.tallato.sdk.R.string.something_went_wrong)
                    if (!isOnline) {
                        message =
                            getString(R.string.network_connectivity_error_message)
                    } else {
                        if (it.bmError.isNotEmpty()) {
                            message = it.bmError[0].message ?: message
                        }
                    }
                    binding.resultStateLayout.showError(
                        R.drawable.error_material,
                        getString(R.string.popup_error),
                        message,
                        getString(R.string.use_tickets_go_back)
                    ) {
                        // The error action ends the flow and returns RESULT_CANCELED to the
                        // caller.
                        sendResult(Activity.RESULT_CANCELED)
                    }
                }
            }
        }
    }

    private fun onSelectVirtualCard(virtualCard: FareMedium) {
        // The uuid, not the fareMediumId, is what the transfer request sends.
        selectedFareMediumUuid = virtualCard.uuid
        binding.buttonTransfer.isEnabled = true
        // A null nickname becomes empty and trim removes the leading space, e.g. null plus "1234"
        // gives "1234".
        binding.textSelectedCard.text =
            "${virtualCard.nickname.orEmpty()} ${virtualCard.printedCardNumber}".trim()
        binding.textCardNickname.text = virtualCard.nickname
        binding.imageViewDown.visibility = View.VISIBLE

        with(binding) {
            textSelectedCard.setTextColor(confHelper.getCollectionThemePrimaryTextColor())
            textCardNickname.setTextColor(confHelper.getCollectionThemePrimaryTextColor())

            context?.let {
                // Returns the label to gray after showCardListDialog tinted it with the accent
                // color.
                labelTransferCount.setTextColor(ContextCompat.getColor(it, R.color.gray_theme_label))
            }
        }

    }

    private fun sendResult(resultCode: Int) {
        activity?.setResult(resultCode)
        activity?.finish()
    }

    private fun showCardListDialog() {
        // Returns early while the popup is open, so repeated taps do not stack popups.
        if (cardListShowing) {
            return
        }
        activity?.let { activity ->
            val size = Util.getScreenSize(activity)
            // The label takes the accent color while the list is open, and onSelectVirtualCard
            // restores gray.
            val themeColor: Int = confHelper.getAccentThemeBacgroundColor()
            binding.labelTransferCount.setTextColor(themeColor)
            cardListPopup = PopupWindow(context)
            val cardListPopupView = VirtualCardSelectionDialogBinding.inflate(
                LayoutInflater.from(context), null, false
            )
            cardListPopupView.recyclerViewCards.layoutManager = LinearLayoutManager(context)
            // On selection, the card is applied at once and the popup closes 200 ms later.
            val fareMediumSelectionAdapter = FareMediumSelectionAdapter(
                fareMedia!!,
                confHelper,
                2
            ) { fareMedium: FareMedium ->
                onSelectVirtualCard(fareMedium)
                postDelay(200) {
                    cardListPopup!!.dismiss()
                }
            }

            cardListPopupView.recyclerViewCards.adapter = fareMediumSelectionAdapter
            val contentView: ViewGroup = cardListPopupView.root
            // The popup matches the card selection row's width so the list lines up beneath it.
            contentView.minimumWidth = binding.cardSelectionLayout.width
            cardListPopup?.let {
                it.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                it.elevation = 28f
                it.width = binding.cardSelectionLayout.width
                // With more than 3 cards, the height is capped at two-thirds of the screen height.
                // Integer division runs first, so a height of 1000 gives 333 * 2 = 666. With 3 or
                // fewer cards, the popup keeps its default height.
                if (this.fareMedia!!.size > 3) {
                    it.height = size.y / 3 * 2
                }
                it.contentView = cardListPopupView.root
                // A touch outside dismisses the popup, which fires the listener that clears
                // cardListShowing.
                it.isOutsideTouchable = true
                it.setOnDismissListener {
                    cardListShowing = false
                }
                // Anchored under labelTransferCount.
                it.showAsDropDown(binding.labelTransferCount)
            }
            cardListShowing = true
        }
    }

    private fun transferVirtualCard() {
        // Each tap observes the LiveData the view model returns for this uuid and drives the same
        // result layout used for loading.
        selectedFareMediumUuid?.let { selectedFareMediumUuid ->
            viewModel.transferVirtualCard(selectedFareMediumUuid)
                .observe(viewLifecycleOwner) {
                    when (it) {
                        is Result.Loading -> binding.resultStateLayout.showLoading(
                            R.drawable.tickets_material,
                            getString(R.string.loading)
                        )

                        is Result.Success -> {
                            // Success is logged with an empty message, and the done action
                            // finishes the activity with RESULT_OK.
                            analyticsPlatformAdapter.transferVirtualCard("success", "")
                            binding.resultStateLayout.showEmpty(
                                R.drawable.check_material, getString(R.string.success),
                                getString(R.string.msg_transfer_card_success),
                                getString(R.string.fare_medium_card_action_done)
                            ) {
                                sendResult(Activity.RESULT_OK)
                            }
                        }
                        is Result.Failure -> {
                            // Uses the same message precedence as a failed card load.
                            var message = getString(co.tallato.sdk.R.string.something_went_wrong)
                            if (!isOnline) {
                                message =
                                    getString(R.string.network_connectivity_error_message)
                            } else {
                                if (it.bmError.isNotEmpty()) {
                                    message = it.bmError[0].message ?: message
                                }
                            }
                            binding.resultStateLayout.showError(
                                R.drawable.error_material,
                                getString(R.string.popup_error),
                                message,
                                getString(R.string.use_tickets_go_back)
                            ) {
                                sendResult(Activity.RESULT_CANCELED)
                            }
                            // The failure is logged with the exact message the user sees.
                            analyticsPlatformAdapter.transferVirtualCard("failure", message)
                        }
                    }
                }
        }
    }

    /**
     * Returns false after closing an open popup, so one back press only closes the list; returns
     * true when the host may go back.
     */
    fun canGoBack(): Boolean {
        if (cardListShowing) {
            cardListPopup?.dismiss()
            cardListShowing = false
            return false
        }
        return true
    }

    companion object
}
