/*
 * Runs a screen for moving balance from one fare medium to another and hands the outcome back to
 * the hosting activity. Once the view is created, the fragment wires its click and text listeners
 * and asks the view model for the fare medium list and auto-load config. The list observer then
 * selects the source card that matches the launching intent. Picking a source resets the
 * destination and amount. Picking a destination enables the amount field, and every amount edit
 * reruns the max-limit check before the transfer button sends the amount. The fragment finishes
 * the activity with RESULT_OK and "fareMediumIdToFocus" on success, or RESULT_CANCELED from any
 * error screen.
 */
package co.tallato.transfer_balance

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.PopupWindow

import androidx.core.content.ContextCompat
import androidx.core.view.doOnLayout
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.databinding.FragmentTransferBalanceBinding
import co.tallato.databinding.VirtualCardSelectionDialogBinding
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.transfer_balance.TransferBalanceViewModel.DisplayState
import co.tallato.transfer_virtual_card.FareMediumSelectionAdapter
import co.tallato.widgets.NoPaddingArrayAdapter
import co.tallato.widgets.util.postDelay

import org.octa.tallato.R

class TransferBalanceFragment : BaseMvvmFragment() {

    private lateinit var viewModel: TransferBalanceViewModel
    private lateinit var binding: FragmentTransferBalanceBinding

    /**
     * Source and destination chosen through the popups; both must be non-null before the transfer
     * button sends anything.
     */
    private var fromFareMedium : FareMedium? = null
    private var toFareMedium : FareMedium? = null
    /**
     * Only one selection popup exists at a time; isPopupShowing guards against opening a second
     * one and is cleared on dismissal, on view destruction and by canGoBack.
     */
    private var popupWindow : PopupWindow? = null
    private var isPopupShowing = false

    /**
     * Read from the activity intent's "ForRemoveCard" extra; it only changes the label of the back
     * button on error screens.
     */
    private var isRemoveCardFlow = false

    /**
     * Shared by both card-name views so accessibility services report that activating them opens a
     * popup.
     */
    private val popupOpenerDelegate = object : View.AccessibilityDelegate() {
        override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfo) {
            super.onInitializeAccessibilityNodeInfo(host, info)
            info.setCanOpenPopup(true)
        }
    }

    /**
     * With commuter benefit funds allowed the balance is pre-tax plus post-tax, e.g. 300 + 200 =
     * 500; otherwise it is transferableBalance alone.
     */
    private fun getCardBalance(fareMedium: FareMedium) : Int {
        return if (confHelper.isCommuterBenefitFundsAllowed()) {
            fareMedium.preTaxBalance + fareMedium.postTaxBalance
        } else
            fareMedium.transferableBalance
    }
    /**
     * Key 2 is the commuter-benefits entry built in showChooseCardFundSelectionPopup, so this is
     * true only when that entry is selected in the spinner and the feature is on.
     */
    private fun getCommuterBenefitFundStatus() : Boolean {
        return if(confHelper.isCommuterBenefitFundsAllowed()) {
            (binding.chooseCardSpinner.selectedItem as ChooseCardItem).key == 2
        } else
            false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The factory ignores modelClass and returns the injected instance; ViewModelProvider asks
        // the factory only when its store has no TransferBalanceViewModel yet, so a retained
        // instance is reused.
        val transferBalanceViewModel = CustomerMobileApp.appComponent.getTransferBalanceViewModel()
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = transferBalanceViewModel as T
        }).get(TransferBalanceViewModel::class.java)
    }

    override fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentTransferBalanceBinding.inflate(inflater, container, false)

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // A missing activity or intent falls back to false.
        isRemoveCardFlow = activity?.intent?.getBooleanExtra("ForRemoveCard", false) ?: false

        binding.fromCardName.setOnClickListener {  showFromCardSelectionPopup() }
        binding.fromCardDropdown.setOnClickListener { showFromCardSelectionPopup() }

        binding.toCardName.setOnClickListener { showToCardSelectionPopup() }
        binding.toCardDropdown.setOnClickListener { showToCardSelectionPopup() }

        binding.toCardName.contentDescription = getString(R.string.transfer_balance_select_card_to_transfer_voonly)

        // The amount field starts at the formatted zero amount and stays disabled until a
        // destination is chosen.
        binding.transferAmount.run {
            setText(confHelper.getConfigurationPurchaseOptionsCurrencySymbol(0))
            setTextColor(ContextCompat.getColor(requireContext(), R.color.android_default_text_color))
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

                // Every non-digit is stripped before parsing, so "$1,250" becomes 1250, and text
                // with no digits becomes 0. The preview updates only when a destination exists.
                override fun afterTextChanged(s: Editable?) {
                    // Keep only the digits of the formatted amount
                    val valueToTransfer = s.toString().replace("\\D".toRegex(), "").toIntOrNull() ?: 0
                    toFareMedium?.let { updateNewCardBalance(valueToTransfer, it) }
                }
            })
        }

        // Offline taps show the inline connection error instead of calling the view model. Online
        // taps need both cards set and parse the amount the same way as the text watcher.
        binding.transferButton.setOnClickListener {
            if (isOnline) {
                fromFareMedium?.let { from ->
                    toFareMedium?.let { to ->
                        val valueToTransfer = binding.transferAmount.text.toString().replace("\\D".toRegex(), "").toInt()
                        viewModel.transferBalance(from.uuid, to.uuid, valueToTransfer, getCommuterBenefitFundStatus())
                    }
                }
            } else {
                connectionErrorDialog()
            }
        }

        // The content state is shown first so the inputs are visible until the loading observer
        // switches to a spinner.
        binding.emptyStateLayout.showContent()

        setupObservers()
        viewModel.getFareMediums()
        viewModel.getAutoLoadConfig()

        binding.fromCardName.accessibilityDelegate = popupOpenerDelegate
        binding.toCardName.accessibilityDelegate = popupOpenerDelegate
    }

    /**
     * Shows the error inline in emptyStateLayout instead of a dialog, and its button cancels and
     * finishes the activity; finishActivity is not consulted.
     */
    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {

        binding.emptyStateLayout.showError(R.drawable.error_material,
                title,
                errorMsg,
                getString(if (isRemoveCardFlow) R.string.use_tickets_go_back else R.string.transfer_balance_back_to_manage_screen)
        ) {
            returnCancelResult()
        }

    }

    /**
     * Every argument is ignored; the same inline connection-required error is shown, and its
     * button cancels the screen.
     */
    override fun connectionErrorDialog(positiveTextId: Int, enableNegativeAction: Boolean, negativeTextId: Int, finishOnDismiss: Boolean, positiveAction: () -> Unit, negativeAction: () -> Unit) {

        binding.emptyStateLayout.showError(
            R.drawable.error_material,
            getString(R.string.connection_required),
            getString(R.string.connection_required_message),
            getString(if (isRemoveCardFlow) R.string.use_tickets_go_back else R.string.transfer_balance_back_to_manage_screen))
        {
            returnCancelResult()
        }
    }

    /**
     * Does nothing once the fragment is detached from its activity.
     */
    private fun returnCancelResult() {
        activity?.let { activity ->
            activity.setResult(Activity.RESULT_CANCELED)
            activity.finish()
        }
    }

    private fun setupObservers() {
        viewModel.run {

            // Only the two loading states show the spinner; every other state shows the content.
            displayLoading.observe(viewLifecycleOwner) { state ->

                when (state) {

                    DisplayState.TRANSFERRING_BALANCE,
                    DisplayState.GETTING_FARE_MEDIUM_LIST -> {
                        binding.emptyStateLayout.showLoading(R.drawable.tickets_material, getString(R.string.loading))
                    }
                    else -> binding.emptyStateLayout.showContent()
                }
            }


            // An empty or null list leaves the screen unchanged. A single card shows an error
            // because a transfer needs two cards.
            fareMediumList.observe(viewLifecycleOwner) {

                it?.let {

                    if(it.isEmpty())
                        return@let

                    if(it.size > 1) {

                        binding.emptyStateLayout.showContent()
                        // The source is preselected only if some listed uuid equals the uuid of
                        // the "fare_media" intent extra; with no match, nothing is preselected.
                        val launchFareMedium = activity?.intent?.getParcelableExtra<FareMedium>("fare_media")

                        it.forEach { fareMedium ->
                            if (fareMedium.uuid == launchFareMedium?.uuid) {
                                onFromCardSelected(fareMedium)
                                // Stops the scan at the first match.
                                return@observe
                            }
                        }

                    } else {

                        val errorTitle = getString(R.string.popup_error)
                        val errorMessage = getString(R.string.transfer_balance_one_faremedium_error)
                        val okText = getString(if (isRemoveCardFlow) R.string.use_tickets_go_back else R.string.transfer_balance_back_to_manage_screen)

                        binding.emptyStateLayout.showError(R.drawable.error_material, errorTitle, errorMessage, okText) { returnCancelResult() }
                    }
                }
            }

            errorLiveData.observe(viewLifecycleOwner) { error ->
                handleError(error)
            }

            // A false status changes nothing here.
            transferBalanceStatus.observe(viewLifecycleOwner) {
                if (it) {
                    binding.emptyStateLayout.showEmpty(R.drawable.check_material,
                            getString(R.string.success),
                            getString(R.string.transfer_balance_msg_balance_transfer_success),
                            getString(R.string.fare_medium_card_action_done)) {

                        activity?.let {
                            // The destination's fareMediumId goes back so the caller can focus
                            // that card; it is null if no destination is set.
                            val intent = Intent().apply { putExtra("fareMediumIdToFocus", toFareMedium?.fareMediumId) }
                            it.setResult(Activity.RESULT_OK, intent)
                        }

                        activity?.finish()
                    }

                    // Sends an accessibility announcement for the success state that was just
                    // shown.
                    binding.emptyStateLayout.sendAccessibilityEvent(AccessibilityEvent.TYPE_ANNOUNCEMENT)
                }
            }
        }
    }
    /**
     * Fills the fund spinner with two entries, keys 1 (general, post-tax balance) and 2 (commuter
     * benefits, pre-tax balance). getCommuterBenefitFundStatus relies on key 2.
     */
    private fun showChooseCardFundSelectionPopup(fareMedium: FareMedium) {

           val chooseCardItems = arrayListOf<ChooseCardItem>()

           val generalFundText = getString(R.string.transfer_balance_general_fund,
               confHelper.getConfigurationPurchaseOptionsCurrencySymbol(fareMedium.postTaxBalance))
           ChooseCardItem(1, generalFundText)?.let { chooseCardItems.add(it) }

           val commuterBenefitsText = getString(R.string.transfer_balance_commuter_benefits,
               confHelper.getConfigurationPurchaseOptionsCurrencySymbol(fareMedium.preTaxBalance))
           ChooseCardItem(2, commuterBenefitsText)?.let { chooseCardItems.add(it) }

           // With no context the adapter is null, which leaves the spinner empty.
           val adapter = context?.let {
               NoPaddingArrayAdapter(it, android.R.layout.simple_spinner_dropdown_item, chooseCardItems)
           }
           binding.chooseCardSpinner?.adapter = adapter

           // Waits for layout so the real spinner width is known, then matches the dropdown to it
           // and removes horizontal padding.
           binding.chooseCardSpinner.doOnLayout {
               binding.chooseCardSpinner.dropDownWidth = it.width
               binding.chooseCardSpinner.setPadding(0, it.paddingTop, 0, it.paddingBottom)
           }
       }

    /**
     * Does nothing until the view model has published a list.
     */
    private fun showFromCardSelectionPopup() {
        viewModel.fareMediumList.value?.let { list ->
            showSelectionPopUp(list, binding.underLineFromCard, ::onFromCardSelected)
        }
    }
    /**
     * Builds a fresh PopupWindow each time it opens, listing the given cards in a RecyclerView and
     * calling the given callback with the tapped card.
     */
    private fun showSelectionPopUp(fareMediumList: List<FareMedium>, attachTo: View, onFareMediumSelected: ((FareMedium) -> Unit)) {
        if (!isPopupShowing) {
            popupWindow = PopupWindow(context)

            val layoutInflater = LayoutInflater.from(context)
            val popupBinding = VirtualCardSelectionDialogBinding.inflate(layoutInflater, null, false)

            popupBinding.recyclerViewCards.run {
                layoutManager = LinearLayoutManager(this@TransferBalanceFragment.context)
                adapter = FareMediumSelectionAdapter(fareMediumList, confHelper, 1) {
                    // Waits 200 ms, then closes the popup and clears the flag before handing the
                    // card to the callback.
                    postDelay(200L) {
                        popupWindow?.dismiss()
                        isPopupShowing = false
                        onFareMediumSelected(it)
                    }
                }
            }

            // Both popups take their width from the source underline, even when anchored under the
            // destination.
            popupBinding.root.minimumWidth = binding.underLineFromCard.width
            popupWindow?.setBackgroundDrawable(ColorDrawable(Color.WHITE))
            popupWindow?.elevation = 28.0f
            popupWindow?.width = binding.underLineFromCard.width
            popupWindow?.contentView = popupBinding.root

            popupWindow?.showAsDropDown(attachTo)

            isPopupShowing = true

            // After 500 ms, sends a focus event from the card list so accessibility focus moves
            // into the open popup.
            postDelay(500L) {
                popupBinding.recyclerViewCards.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
        }
    }

    private fun showToCardSelectionPopup() {

        // The destination list leaves out the current source by fareMediumId, so a card cannot be
        // transferred to itself.
        viewModel.fareMediumList.value?.let { list ->

            val filteredList = list.filter { it.fareMediumId != fromFareMedium?.fareMediumId }.toMutableList()

            showSelectionPopUp(filteredList, binding.underLineToCard, ::onToCardSelected)
        }
    }



    /**
     * Sets the source and shows its name and balance, then resets the rest of the form so a new
     * destination must be chosen.
     */
    private fun onFromCardSelected(fareMedium: FareMedium) {

        this.fromFareMedium = fareMedium

        binding.fromCardName.text = getString(
            R.string.transfer_balance_fare_medium_name_display_format,
            fareMedium.nickname.orEmpty(), fareMedium.printedCardNumber).trim()

        val cardBalance = getCardBalance(fareMedium)

        binding.fromCardBalanceValue.text = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(cardBalance)

        // A zero or negative balance shows the zero-balance message and disables destination and
        // fund selection. The message also gets accessibility focus after 200 ms.
        if (cardBalance <= 0) {
            binding.zeroBalanceMessage.visibility = View.VISIBLE
            binding.toCardName.isEnabled = false
            binding.toCardDropdown.isEnabled = false

            postDelay(200L) {
                binding.zeroBalanceMessage.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
            binding.chooseCardSpinner.isEnabled = false

        } else {
            binding.zeroBalanceMessage.visibility = View.GONE
            binding.toCardName.isEnabled = true
            binding.toCardDropdown.isEnabled = true
            binding.chooseCardSpinner.isEnabled = true

        }

        // The label reads "transferable balance" whenever the card holds any pre-tax funds.
        if(fareMedium.preTaxBalance != 0){
            binding.cardBalanceLabel.setText(R.string.transfer_balance_transferable_balance)
        } else {
            binding.cardBalanceLabel.setText(R.string.transfer_balance_card_balance)
        }

        // These resets come after setText on the amount field, so they override whatever the
        // amount watcher set when that setText fired.
        binding.toCardName.text = ""
        binding.toCardName.contentDescription = getString(R.string.transfer_balance_select_card_to_transfer_voonly)
        binding.transferAmount.setText(confHelper.getConfigurationPurchaseOptionsCurrencySymbol(0))
        binding.newCardBalanceValue.setText(confHelper.getConfigurationPurchaseOptionsCurrencySymbol(0))
        binding.transferAmount.isEnabled = false
        binding.transferButton.isEnabled = false

        // The fund spinner is shown and refilled only when commuter benefit funds are allowed.
        if(confHelper.isCommuterBenefitFundsAllowed()) {
            binding.chooseCardLabel.visibility = View.VISIBLE
            binding.chooseCardSpinner.visibility = View.VISIBLE
            showChooseCardFundSelectionPopup(fareMedium)
        } else {
            binding.chooseCardLabel.visibility = View.GONE
            binding.chooseCardSpinner.visibility = View.GONE
        }
    }

    /**
     * Sets the destination, enables amount entry, and runs the limit check at once for whatever
     * amount is already typed.
     */
    private fun onToCardSelected(fareMedium: FareMedium) {

        toFareMedium = fareMedium

        val text = getString(R.string.transfer_balance_fare_medium_name_display_format, fareMedium.nickname.orEmpty(), fareMedium.printedCardNumber).trim()
        binding.toCardName.text = text
        binding.toCardName.contentDescription = text

        binding.transferAmount.isEnabled = true

        updateNewCardBalance(binding.transferAmount.text.toString().replace("\\D".toRegex(), "").toIntOrNull() ?: 0, fareMedium)

        postDelay(200L) {
            binding.toCardName.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
        }
    }

     /**
      * Previews the destination balance after the transfer and gates the transfer button on the
      * card's maximum.
      */
     fun updateNewCardBalance(valueToTransfer: Int, fareMedium: FareMedium) {

        // Uses the same balance rule as the source, e.g. a 4000 balance plus a 1500 transfer
        // previews 5500.
        val newValue = getCardBalance(fareMedium) + valueToTransfer
        binding.newCardBalanceValue.setText(confHelper.getConfigurationPurchaseOptionsCurrencySymbol(newValue))

        // With a maximum of 5000, the 5500 case above shows the limit error, disables the button
        // and moves accessibility focus to the error.
        if ((valueToTransfer + getCardBalance(fareMedium)) > viewModel.maxCardLimit) {
            binding.maxLimitError.run {
                visibility = View.VISIBLE
            }
            binding.transferButton.isEnabled = false
            binding.maxLimitError.text = getString(R.string.transfer_balance_msg_card_balance_exceeds_max_value, confHelper.getConfigurationPurchaseOptionsCurrencySymbol(viewModel.maxCardLimit))

            postDelay(200L) {
                binding.maxLimitError.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
            }
        }
        else {
            // Within the limit, only a positive amount enables the button, so an amount of 0 keeps
            // it disabled. INVISIBLE keeps the error's space in the layout.
            if (valueToTransfer > 0 && (valueToTransfer + getCardBalance(fareMedium)) <= viewModel.maxCardLimit) {
                binding.transferButton.isEnabled = true
                binding.maxLimitError.visibility = View.INVISIBLE
            } else {
                binding.transferButton.isEnabled = false
                binding.maxLimitError.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Dismisses the popup so it does not outlive the view it is anchored to.
     */
    override fun onDestroyView() {
        popupWindow?.dismiss()
        isPopupShowing = false
        super.onDestroyView()
    }

    /**
     * Lets the host handle back presses: the first press only closes an open popup and returns
     * false, while true means the screen may go back.
     */
    fun canGoBack() : Boolean {

        if (isPopupShowing) {

            popupWindow?.dismiss()
            isPopupShowing = false

            return false
        }

        return true
    }

}
