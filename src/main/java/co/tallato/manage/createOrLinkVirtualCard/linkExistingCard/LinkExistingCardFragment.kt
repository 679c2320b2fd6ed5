/*
 * Runs the screen where a user links an existing card by typing its number, security code and
 * nickname. onViewCreated takes the view model from the app component and keeps it through a
 * ViewModelProvider. It then marks the required hints, wires live validation of the three fields,
 * sets the labels and subscribes to the view model's live data. Pressing the button hands the
 * field values to the view model, whose display, error and success streams then drive the loading,
 * error and success panels. onResume relies on the viewModel set in onViewCreated, which the
 * lifecycle always runs first.
 */
package co.tallato.manage.createOrLinkVirtualCard.linkExistingCard

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.InfoMenuBaseFragment
import co.tallato.domain.model.common.Display
import co.tallato.sdk.TallatoSDK
import co.tallato.widgets.util.setCursorForEditTextInAccessibilityMode

import com.jakewharton.rxbinding.widget.RxTextView

import kotlinx.android.synthetic.main.fragment_link_existing_card.*

import org.octa.tallato.R

import rx.Observable

import javax.inject.Inject

class LinkExistingCardFragment : InfoMenuBaseFragment() {

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    lateinit var viewModel: LinkExistingCardViewModel

    /**
     * The label is chosen by a config flag and is read again on each access. The button and the
     * about-dialog title both use it, so they always show the same wording.
     */
    private val linkCardString: String
        get() {
            return getString(
                if (confHelper.useLinkPhysicalCardString) R.string.fare_medium_link_physical_card
                else R.string.fare_medium_link_existing_card
            )
        }

    companion object {

        fun newInstance(): LinkExistingCardFragment = LinkExistingCardFragment()
    }

    /**
     * The analytics name stays fixed whichever label linkCardString picks.
     */
    override fun getScreenName() = "link_physical_card"

    override fun shouldShowPopupOnFirstOpen() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The info menu only appears when config enables the info icon for the
        // "create_virtual_card" key.
        if (confHelper.isInfoIconEnabledFor("create_virtual_card")) {
            setHasOptionsMenu(true)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_link_existing_card, container, false)
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onResume() {
        super.onResume()
        // This runs on every resume, so a user who logs out elsewhere sees the sign-in layout when
        // they return.
        if (!TallatoSDK.isLoggedIn()) viewModel.showSignInEmptyLayout()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val linkExistingCardViewModel = CustomerMobileApp.appComponent.getLinkExistingCardViewModel()
        // Hands the injected instance to the provider so it is retained across configuration changes
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            // The cast holds because the get call below only ever requests
            // LinkExistingCardViewModel.
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T = linkExistingCardViewModel as T
        }).get(LinkExistingCardViewModel::class.java)
        // markRequiredField appends "*" to the current hints. It must run only once per created
        // view, or each field would gain a second asterisk.
        markRequiredField()
        handleTextChange()
        updateViewText()
        buttonLinkExistingCard.setOnClickListener { linkExistingCard() }
        observeLiveData()
        setAccessibilityOnTextInputField()
    }

    private fun handleTextChange() {
        // RxTextView.textChanges emits the current text when subscribed, so combineLatest fires at
        // once. Validation therefore runs on empty fields and starts the button disabled.
        Observable.combineLatest(
                RxTextView.textChanges(editTextCardNumber),
                RxTextView.textChanges(editTextSecurityCode),
                RxTextView.textChanges(editTextCardNickname)
        ) { cardNumber, securityCode, nickName ->
            validateFields(cardNumber, securityCode, nickName)
            // The combiner must return a value, but nothing reads it. The work happens in
            // validateFields.
            true
        }.subscribe()
    }

    private fun validateFields(cardNumber: CharSequence, securityCode: CharSequence, nickName: CharSequence) {
        // If the nickname is mandatory, "  " fails because it is blank. If it is optional, any
        // nickname passes.
        val isNickNameValid = if (confHelper.isFareMediumNickNameFieldMandatory) !nickName.isBlank() else true
        setLinkExistingCardButtonEnabled(
                cardNumber.isNotEmpty() && securityCode.isNotEmpty() && isNickNameValid
        )
    }

    private fun linkExistingCard() {
        viewModel.linkExistingCard(
                cardNumber = editTextCardNumber?.text.toString(),
                cardNickname = editTextCardNickname?.text.toString().trim(),
                securityCode = editTextSecurityCode?.text.toString()
        )
    }

    private fun markRequiredField() {
        textLayoutCardNumber?.hint = "${textLayoutCardNumber?.hint}*"
        textLayoutSecurityCode?.hint = "${textLayoutSecurityCode?.hint}*"
        // The nickname hint gets its asterisk only when the same flag makes validateFields require
        // it.
        if (confHelper.isFareMediumNickNameFieldMandatory) textLayoutCardNickname?.hint = "${textLayoutCardNickname?.hint}*"
    }

    private fun observeDisplayLiveData() {
        viewModel.displayLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is Display.EmptyState.ShowContent -> {
                    emptyStateLayout?.showContent()
                    // The posted event runs after the layout change is applied, so accessibility
                    // focus lands on the shown content.
                    emptyStateLayout?.post { emptyStateLayout?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }
                    linearLayoutOrderSuccessful?.visibility = View.GONE
                }
                is Display.EmptyState.Loading -> {
                    // Hiding the keyboard and moving focus to the empty-state layout keeps the
                    // loading indicator visible and announced.
                    hideKeyboard()
                    emptyStateLayout?.requestFocus()
                    emptyStateLayout?.post { emptyStateLayout?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }
                    emptyStateLayout?.showLoading(state.drawable, state.title)
                }
                is Display.EmptyState.Error -> {
                    emptyStateLayout?.showError(
                            state.errorImageDrawable,
                            getString(state.errorTextTitle),
                            state.errorTextContent?.let { getString(it) },
                            getString(state.errorButtonText)
                    ) { if (state.errorButtonText == R.string.autoload_retry) linkExistingCard() }
                }
                else -> {}
            }
        }
    }

    private fun observeErrorLiveData() {
        viewModel.errorLiveData.observe(viewLifecycleOwner) {
            it?.let {
                // When online, the error is shown, loading is cleared and a failure is reported to
                // analytics. When offline, only the offline layout is shown and no analytics event
                // is sent.
                if (isOnline) {
                    handleError(it)
                    viewModel.hideLoading()
                    analyticsPlatformAdapter.existingCardLinked("failure", "")
                } else viewModel.showOfflineEmptyLayout()
            }
        }
    }

    private fun observeLinkExistingCardLiveData() {
        // Any emission counts as success; the emitted value is ignored.
        viewModel.linkExistingCardLiveData.observe(viewLifecycleOwner) { showSuccessMessage() }
    }

    private fun observeLiveData() {
        observeErrorLiveData()
        observeDisplayLiveData()
        observeLinkExistingCardLiveData()
    }

    private fun setAccessibilityOnTextInputField() {
        context?.let {
            setCursorForEditTextInAccessibilityMode(
                    it, mutableListOf(editTextCardNumber, editTextSecurityCode, editTextCardNickname)
            )
        }
    }

    private fun setLinkExistingCardButtonEnabled(isButtonEnabled: Boolean) {
        buttonLinkExistingCard?.apply {
            isEnabled = isButtonEnabled
            // A disabled button is dimmed to 30% opacity as well as being made non-clickable.
            alpha = if (isButtonEnabled) 1f else 0.3f
        }
    }

    private fun showSuccessMessage() {
        // RESULT_OK is set as soon as linking succeeds, so leaving by back still reports success.
        // The My Tickets button replaces this result with one that carries an extra.
        activity?.setResult(Activity.RESULT_OK)
        // INVISIBLE keeps the form's space in the layout while the success panel is shown.
        linearLayoutMainContent?.apply { visibility = View.INVISIBLE }
        linearLayoutOrderSuccessful?.apply { visibility = View.VISIBLE }
        linearLayoutOrderSuccessTexts?.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        linearLayoutOrderSuccessTexts?.let { it.announceForAccessibility(textViewOrderSuccessful1?.text) }
        // The posted focus event follows the spoken announcement, so screen readers land on the
        // success texts.
        linearLayoutOrderSuccessTexts?.post { linearLayoutOrderSuccessTexts!!.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED) }
        analyticsPlatformAdapter.existingCardLinked("success", "")
        buttonMyTickets?.apply {
            setOnClickListener {
                activity?.also {
                    // The "isPhysicalCardLinked" extra lets the caller tell this exit apart from
                    // the plain result set earlier.
                    val data = Intent().also { intent -> intent.putExtra("isPhysicalCardLinked", true) }
                    it.setResult(Activity.RESULT_OK, data)
                }
                activity?.finish()
            }

        }
    }

    private fun updateViewText() {
        buttonLinkExistingCard.text = linkCardString
        textViewOrderSuccessful1?.apply {
            // The two strings are joined with no separator.
            text = String.format(
                    "%s%s",
                    getString(R.string.popup_success),
                    getString(R.string.receipt_exclamation))
        }
        textViewOrderSuccessful2?.apply { text = getString(R.string.fare_medium_physical_card_linked_success_body) }
        buttonMyTickets?.apply { text = getString(R.string.ok) }
        // The combined description is built from the texts set just above, so it must stay after
        // them; a screen reader then reads both lines as one.
        linearLayoutOrderSuccessTexts?.apply { contentDescription = "${textViewOrderSuccessful1?.text} ${textViewOrderSuccessful2?.text}" }
    }

    override fun showAboutScreenDialog() {
        // The title is filled with the same config-chosen label that appears on the button.
        val alertTitle: String = getString(R.string.info_alert_title, linkCardString)
        val alertMessage: String = getString(R.string.info_message_link_physical_card_screen)
        val positiveButtonText: String = getString(R.string.ok)
        showDialog(alertTitle, alertMessage, positiveButtonText)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
