/*
 * Lets the rider view, set, change or delete the autoload rule of a wallet or a fare medium, with
 * AutoloadViewModel doing the loading and saving. The view model's configuration fills two radio
 * groups, one for thresholds and one for amounts. Its autoload preselects the rule in force, and
 * PaymentMethodsActivity returns the payment method. The three choices live in fields, and the
 * save button is enabled only once all three are set. Save and delete go back to the view model,
 * whose display, message and error LiveData drive the empty state, a success dialog and error
 * handling. Loading runs once on a fresh view and again on every swipe to refresh.
 */
package co.tallato.autoload

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.constraintlayout.widget.Group

import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.databinding.FragmentAutoloadBinding
import co.tallato.domain.model.autoload.Autoload
import co.tallato.domain.model.common.Display
import co.tallato.domain.model.common.LoadConfig
import co.tallato.payment_methods.PaymentMethodsActivity
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.BraintreePaypalPaymentMethod
import co.tallato.sdk.model.payment_methods.Card
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.shopping_cart.AmountValidator
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.show

import org.octa.tallato.R

/**
 * The autoload of one fare medium or one wallet: the rule in force (which can be deleted), and the
 * choice of a threshold, an amount (from the server's configuration, or another whole amount up to
 * the most a card may hold) and a payment method, saved as the new rule.
 */
class AutoloadFragment : BaseMvvmFragment() {

    /**
     * Set in onCreateView and cleared in onDestroyView. Using binding outside that span throws,
     * because the getter unwraps with !!.
     */
    private var _binding: FragmentAutoloadBinding? = null
    private val binding get() = _binding!!

    private lateinit var viewModel: AutoloadViewModel

    /**
     * Both are handed to viewModel.load; when the wallet is present, the view model works on the
     * wallet, else on this fare medium id.
     */
    private var fareMediaId: String? = null
    private var wallet: Wallet? = null

    /**
     * The rider's choices, in cents: radio buttons carry cents in their tag, and a typed whole
     * amount is multiplied by 100. Null means not chosen yet.
     */
    private var amount: Int? = null
    private var threshold: Int? = null
    private var paymentMethod: PaymentMethod? = null

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The keys match those written by newInstance.
        fareMediaId = arguments?.getString("fare_media_id")
        wallet = arguments?.getParcelable("wallet")
        viewModel = createViewModel()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        _binding = FragmentAutoloadBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only a wallet shows its nickname and the balance usage note; for a fare medium these
        // views keep their layout state.
        wallet?.let {
            binding.autoloadCardTextView.text = it.nickName
            binding.autoloadCardTextView.show()
            binding.textViewWalletBalanceUsageText.show()
        }
        // The refresh repeats the whole load, configuration first. Any display update ends the
        // spinner (see showDisplay).
        binding.swipeRefreshLayout.setOnRefreshListener { viewModel.load(fareMediaId, wallet) }
        binding.include.buttonPaymentOption.setOnClickListener { choosePaymentMethod() }
        binding.saveAutoloadButton.setOnClickListener {
            // A missing choice makes the click return without saving. Normally it cannot happen,
            // since updateSaveButton keeps the button disabled until all three are set.
            viewModel.save(amount ?: return@setOnClickListener, threshold ?: return@setOnClickListener,
                paymentMethod ?: return@setOnClickListener)
        }
        binding.deleteAutoloadImageView.setOnClickListener {
            // The deletion runs only from the dialog's positive action.
            showDialog(getString(R.string.autoload_delete), getString(R.string.autoload_delete_message),
                getString(R.string.autoload_delete), getString(R.string.popup_cancel), positiveAction = { viewModel.delete() })
        }

        viewModel.displayLiveData.observe(viewLifecycleOwner) { showDisplay(it) }
        viewModel.configLiveData.observe(viewLifecycleOwner) { showChoices(it) }
        viewModel.autoloadLiveData.observe(viewLifecycleOwner) { showAutoload(it) }
        // contentIfNotHandled yields the string resource once, so a value redelivered to a new
        // observer does not show the dialog again.
        viewModel.messageLiveData.observe(viewLifecycleOwner) { event ->
            event.contentIfNotHandled?.let { showDialog(getString(R.string.success), getString(it), getString(R.string.ok)) }
        }
        viewModel.errorLiveData.observe(viewLifecycleOwner) { handleError(it) }

        // When there is saved state, no new request is made; the screen is built from what the
        // observers receive.
        if (savedInstanceState == null) viewModel.load(fareMediaId, wallet)
    }

    private fun showDisplay(display: Display) {
        // Every display update stops pull to refresh, including the loading display that the
        // refresh itself causes.
        binding.swipeRefreshLayout.isRefreshing = false
        // Only Loading and Error get their own state; ShowContent and any other Display show the
        // content.
        when (display) {
            is Display.EmptyState.Loading -> binding.emptyStateLayout.showLoading(display.drawable, display.title)
            is Display.EmptyState.Error -> binding.emptyStateLayout.showError(display.errorImageDrawable, display.errorTextTitle,
                display.errorTextContent?.let { getString(it) })
            else -> binding.emptyStateLayout.showContent()
        }
    }

    /**
     * A new configuration rebuilds both radio groups, which drops their checks. The two cent
     * choices are cleared to match and the save button is disabled. The payment method is kept.
     */
    private fun showChoices(config: LoadConfig) {
        amount = null
        threshold = null
        updateSaveButton()
        with(binding) {
            // Thresholds go to the balance group and amounts to the amount group. Both "other"
            // inputs share the same maxCardLimit cap.
            setUpChoice(config.autoloadThresholdValues.orEmpty(), config.maxCardLimit, balanceRadioGroup, balanceOtherButton,
                balanceOtherGroup, balanceEditText, balanceErrorTextView, doneBalanceButton, closeBalanceImageView) { threshold = it }
            setUpChoice(config.autoloadValues.orEmpty(), config.maxCardLimit, amountRadioGroup, amountOtherButton,
                amountOtherGroup, amountEditText, amountErrorTextView, doneAmountButton, closeAmountImageView) { amount = it }
        }
    }

    /**
     * The offered amounts as radio buttons, and "other": a whole amount typed in (at most
     * [maxCents], as AmountValidator lets through) that Done adds to the buttons and chooses.
     */
    private fun setUpChoice(values: List<Int>, maxCents: Int, radioGroup: RadioGroup, otherButton: Button, otherGroup: Group,
                            editText: EditText, errorText: TextView, doneButton: Button, closeImage: ImageView,
                            onChosen: (Int) -> Unit) {
        // Removes earlier buttons, so a repeated configuration does not add duplicates.
        radioGroup.removeAllViews()
        values.forEach { addChoice(radioGroup, it) }
        // When the check is cleared (checkedId -1), no view is found and nothing is chosen.
        // Otherwise the button's tag supplies the cents.
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            (group.findViewById<View>(checkedId)?.tag as Int?)?.let {
                onChosen(it)
                updateSaveButton()
            }
        }
        editText.hint = getString(R.string.autoload_amount_hint, currency(maxCents))
        // The filter works in whole currency units, and the integer division drops leftover cents:
        // a maxCents of 15050 allows up to 150.
        editText.filters = arrayOf(AmountValidator(1, maxCents / 100))
        // Returns the "other" section to its resting state: input hidden, error hidden, button
        // back, text emptied.
        val closeOther = {
            otherGroup.hide()
            errorText.hide()
            otherButton.show()
            editText.text.clear()
        }
        otherButton.setOnClickListener {
            otherButton.hide()
            otherGroup.show()
        }
        closeImage.setOnClickListener { closeOther() }
        doneButton.setOnClickListener {
            // Empty or non-numeric text gives null. The error then shows and the input stays open.
            val whole = editText.text.toString().toIntOrNull()
            if (whole == null) {
                errorText.show()
            } else {
                // A typed 25 becomes 2500 cents. choose checks the button tagged 2500, adding one
                // if needed, and the check fires the listener that records the choice.
                choose(radioGroup, whole * 100)
                closeOther()
            }
        }
    }

    /**
     * Each dynamic button needs its own id, because RadioGroup.check and the change listener work
     * by id. The tag carries the cents the listener reads back.
     */
    private fun addChoice(radioGroup: RadioGroup, cents: Int): RadioButton = RadioButton(requireContext()).apply {
        id = View.generateViewId()
        tag = cents
        text = currency(cents)
        radioGroup.addView(this)
    }

    /** Checks the button of [cents], adding one when it is not offered. */
    private fun choose(radioGroup: RadioGroup, cents: Int) {
        // The tag is compared by value with ==. For example, a rule of 3000 cents that is not
        // offered gets a new button labelled currency(3000), appended at the end.
        val button = (0 until radioGroup.childCount).map { radioGroup.getChildAt(it) }.firstOrNull { it.tag == cents }
            ?: addChoice(radioGroup, cents)
        // Checking goes through the group's listener, so the matching field and the save button
        // update just as on a tap.
        radioGroup.check(button.id)
    }

    /**
     * Null means no rule: the current rule section is hidden and the button reads as save. The
     * view model posts the configuration before the autoload, so the groups already hold their
     * buttons when the rule's values are preselected here.
     */
    private fun showAutoload(autoload: Autoload?) {
        if (autoload == null) {
            binding.currentAutoloadGroup.hide()
            binding.saveAutoloadButton.setText(R.string.autoload_save)
        } else {
            binding.currentAutoloadValueTextView.text = getString(R.string.autoload_current_value,
                currency(autoload.autoloadValue), currency(autoload.autoloadThresholdValue))
            binding.currentAutoloadGroup.show()
            binding.saveAutoloadButton.setText(R.string.autoload_update)
            // These checks fill amount and threshold, so once a payment method is picked the rule
            // can be saved again unchanged or edited.
            choose(binding.amountRadioGroup, autoload.autoloadValue)
            choose(binding.balanceRadioGroup, autoload.autoloadThresholdValue)
        }
    }

    private fun choosePaymentMethod() {
        // The payment methods in selection mode, without adding or deleting.
        val intent = Intent(context, PaymentMethodsActivity::class.java)
        intent.putExtra("shopping_cart_intent", true)
        intent.putExtra("AUTOLOAD", true)
        intent.putExtra("HIDE_ADD_PAYMENT", true)
        intent.putExtra("HIDE_DELETE_PAYMENT", true)
        // Request code 103 is the one checked in onActivityResult.
        startActivityForResult(intent, 103)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the first method in "selected_card" is used. A result with no data, or for another
        // request, changes nothing.
        val chosen = data?.getParcelableArrayListExtra<PaymentMethod>("selected_card")?.firstOrNull()
        if (requestCode == 103 && chosen != null) {
            paymentMethod = chosen
            showPaymentMethod(chosen)
            updateSaveButton()
        }
    }

    /**
     * A card shows its last four digits, its nickname (or else its type name) and its expiry.
     * PayPal shows its email and clears the other two lines. Any other type leaves the texts as
     * they were, but the layout is still shown.
     */
    private fun showPaymentMethod(method: PaymentMethod) {
        with(binding.include) {
            when (method) {
                is Card -> {
                    textViewFirstCardNumber.text = getString(R.string.autoload_card_number, method.lastFour)
                    textViewFirstCardLabel.text = method.nickname ?: method.typeName
                    textViewFirstCardExpiration.text = method.expirationDate
                }
                is BraintreePaypalPaymentMethod -> {
                    textViewFirstCardNumber.text = method.email
                    textViewFirstCardLabel.text = null
                    textViewFirstCardExpiration.text = null
                }
            }
            firstPaymentMethodLayout.show()
        }
    }

    /**
     * The one gate for saving: all three choices must be set.
     */
    private fun updateSaveButton() {
        binding.saveAutoloadButton.isEnabled = amount != null && threshold != null && paymentMethod != null
    }

    /**
     * All amounts on this screen are formatted through this helper, which takes cents.
     */
    private fun currency(cents: Int): String = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(cents)

    override fun onDestroyView() {
        super.onDestroyView()
        _binding = null
    }

    companion object {
        /**
         * The fare medium id and the wallet are read back in onCreate under the same keys.
         */
        fun newInstance(fareMediaId: String?, wallet: Wallet?, title: String): AutoloadFragment = AutoloadFragment().apply {
            arguments = Bundle().apply {
                putString("fare_media_id", fareMediaId)
                putParcelable("wallet", wallet)
                // TabsActivity names the tab after it.
                putString("title", title)
            }
        }
    }
}
