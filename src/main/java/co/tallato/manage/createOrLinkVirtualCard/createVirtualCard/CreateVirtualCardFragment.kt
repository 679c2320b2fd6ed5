/*
 * Runs the screen where a signed-in user picks a fare media category from a spinner, optionally
 * names the card, and asks the view model to create a virtual card. onViewCreated obtains the view
 * model and registers its observers. onResume then loads categories, or asks for the sign-in empty
 * state when no one is logged in. Each observer reacts to one view model stream: categories fill
 * the spinner, success swaps in a confirmation panel, errors go to the base error handling or an
 * offline layout, and network errors offer a retry. The spinner listener keeps
 * selectedFareMediaId, which the create call, the retry path and the analytics events all read.
 */
package co.tallato.manage.createOrLinkVirtualCard.createVirtualCard

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.InfoMenuBaseFragment
import co.tallato.domain.model.common.Display
import co.tallato.sdk.TallatoSDK
import co.tallato.widgets.BMSpinner
import co.tallato.widgets.emptystateview.EmptyStateLayout
import co.tallato.widgets.util.setCursorForEditTextInAccessibilityMode
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import javax.inject.Inject

class CreateVirtualCardFragment : InfoMenuBaseFragment() {

    /**
     * Assigned in onViewCreated; onResume and every observer rely on it, so nothing may read it
     * before the view exists.
     */
    lateinit var viewModel: CreateVirtualCardViewModel

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    /**
     * Null until the spinner reports a selection; it is passed unchanged, possibly null, to
     * createVirtualCard and to the analytics events.
     */
    private var selectedFareMediaId: String? = null

    /**
     * Registered only when the nickname is mandatory, so the button state follows the typed text
     * from then on.
     */
    private fun handleTextChange() {
        requireView().findViewById<TextInputEditText>(R.id.editTextCardNickname)
            .addTextChangedListener(
                object : TextWatcher {
                    override fun beforeTextChanged(
                        s: CharSequence?,
                        start: Int,
                        count: Int,
                        after: Int
                    ) {
                    }

                    override fun onTextChanged(
                        s: CharSequence?,
                        start: Int,
                        before: Int,
                        count: Int
                    ) {
                    }

                    override fun afterTextChanged(s: Editable?) {
                        // The button is enabled when the field is optional or the text has a
                        // non-whitespace character; for example, with a mandatory field, "  "
                        // disables it and "A" enables it.
                        setCreateVirtualCardButtonEnabled(
                            !(confHelper.isFareMediumNickNameFieldMandatory()) || !(s.isNullOrBlank())
                        )
                    }
                }
            )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The info options menu is turned on only if configuration enables the info icon for this
        // screen's name.
        if (confHelper.isInfoIconEnabledFor(getScreenName())) {
            setHasOptionsMenu(true)
            setOptionsMenuEnabled(true)
        }
    }

    companion object {
        fun newInstance() = CreateVirtualCardFragment()
    }

    /**
     * Runs on every resume, so the category list is refetched each time the screen comes back;
     * signed-out users get the sign-in empty layout and no request is made.
     */
    private fun loadFareMediaCategories() {
        if (TallatoSDK.isLoggedIn()) {
            viewModel.getFareMediaCategories()
        } else {
            viewModel.showSignInEmptyLayout()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View =
        inflater.inflate(R.layout.fragment_create_virtual_card, container, false)

    /**
     * This key is the one passed to the info icon configuration check in onCreate.
     */
    override fun getScreenName() = "create_virtual_card"

    override fun onInject() {
        CustomerMobileApp.getComponent().inject(this)
    }

    override fun shouldShowPopupOnFirstOpen(): Boolean {
        return false
    }

    override fun onResume() {
        super.onResume()
        loadFareMediaCategories()
        // A screen-displayed event is logged on every resume, not only on first display.
        analyticsPlatformAdapter.createVirtualCardScreenDisplayed()
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The instance comes from the app component, and the factory returns that instance
        // whatever class is requested; ViewModelProvider only calls the factory when this
        // fragment's store has no entry yet.
        val createVirtualCardViewModel = CustomerMobileApp.getAppComponent().getCreateVirtualCardViewModel()
        // Factory hands out the injected view model instance
        viewModel = ViewModelProvider(this, object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T =
                createVirtualCardViewModel as T
        }).get(CreateVirtualCardViewModel::class.java)
        // Observers are wired before the click listener, so results of a create request always
        // have a receiver.
        observeLiveData(view.context)
        requireView().findViewById<Button>(R.id.buttonCreateVirtualCard).setOnClickListener {
            onCreateVirtualCardButtonClick()
        }
        setAccessibilityOnTextInputField()
        // A mandatory nickname gets "*" appended to its current hint, for example "X" becomes
        // "X*", and the button starts disabled until the watcher sees text.
        if (confHelper.isFareMediumNickNameFieldMandatory()) {
            requireView().findViewById<TextInputLayout>(R.id.textLayoutCardNickname)
                ?.apply(fun TextInputLayout.() {
                    hint = "${requireView().findViewById<TextInputLayout>(R.id.textLayoutCardNickname)?.hint}${"*"}"
                })
            setCreateVirtualCardButtonEnabled(false)
            handleTextChange()
        }
    }

    private fun observeLiveData(context: Context) {
        observeFareMediaCategoriesLiveData(context)
        observeCreateVirtualCardLiveData()
        observeErrorLiveData()
        observeDisplayLiveData()
        observeNetworkErrorLiveData()
    }

    private fun observeCreateVirtualCardLiveData() {
        viewModel.createVirtualCardLiveData.observe(viewLifecycleOwner) {
            showCreateVirtualCardSuccess(
                it.fareMedium.displayMessage
            )
        }
    }

    private fun observeFareMediaCategoriesLiveData(context: Context) {
        viewModel.fareMediaCategoriesLiveData.observe(this) {
            val fareCategoryNames: MutableList<String> = mutableListOf()
            // Stays 0 when no category is flagged; if several are flagged the last one wins, e.g.
            // defaults at indexes 1 and 2 give 2.
            var defaultPosition = 0
            // A null list leaves the names empty, so the spinner gets an empty adapter.
            it?.forEachIndexed { index, element ->
                fareCategoryNames.add(element.fareCategoryName)
                if (element.isDefault == true) {
                    defaultPosition = index
                }
            }
            val categoriesAdapter = ArrayAdapter<String>(
                context,
                android.R.layout.simple_spinner_item,
                fareCategoryNames
            )
            categoriesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            requireView().findViewById<BMSpinner>(R.id.spinnerCategory)
                ?.apply {
                    this.adapter = categoriesAdapter
                    this.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(
                            parent: AdapterView<*>?,
                            view: View?,
                            position: Int,
                            id: Long
                        ) {
                            // Spinner positions map straight onto the original list because the
                            // names were added in list order.
                            selectedFareMediaId = it!![position].fareMediaId
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {

                        }

                    }
                }
            // The default category is selected through the spinner, so the listener above can
            // record its fareMediaId.
            requireView().findViewById<BMSpinner>(R.id.spinnerCategory).setSelection(defaultPosition)
            requireView().findViewById<TextView>(R.id.textViewCardStatus)
                .setText(
                    getString(R.string.fare_medium_card_type) + "*"
                )

            // When configured, the spinner becomes display-only: hidden from accessibility, no
            // background, touches consumed and not clickable, while the surrounding row speaks
            // "<card type> is <selected name>" instead.
            if (confHelper.shouldDisableFareCategorySelection()) {
                requireView().findViewById<BMSpinner>(R.id.spinnerCategory)
                    .setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO)
                requireView().findViewById<BMSpinner>(R.id.spinnerCategory)
                    .setBackgroundResource(android.R.color.transparent)
                requireView().findViewById<LinearLayout>(R.id.cardTypeLL)
                    .apply {
                        this.isFocusable = true
                        this.importantForAccessibility =
                            View.IMPORTANT_FOR_ACCESSIBILITY_YES
                        this.contentDescription =
                            getString(R.string.fare_medium_card_type) +
                                    " is " +
                                    fareCategoryNames.get(
                            requireView().findViewById<BMSpinner>(R.id.spinnerCategory).selectedItemPosition
                        )
                    }
                // Returning true consumes every touch, so the dropdown can't open.
                requireView().findViewById<BMSpinner>(R.id.spinnerCategory).setOnTouchListener { _, _ ->
                    true
                }
                requireView().findViewById<BMSpinner>(R.id.spinnerCategory).isClickable = false
            }
        }
    }

    private fun observeErrorLiveData() {
        // The pair's first value is the error given to handleError and whose message is logged;
        // the second is handed to the offline empty layout.
        viewModel.errorVirtualLiveData.observe(this) {
            it?.let {
                // Online failures hide the loading state and log a failure event with the
                // untrimmed nickname; offline failures only switch to the offline layout.
                if (isOnline) {
                    handleError(it.first)
                    viewModel.hideLoading()
                    analyticsPlatformAdapter.createVirtualCard(
                        selectedFareMediaId,
                        requireView().findViewById<TextInputEditText>(R.id.editTextCardNickname)?.text.toString(),
                        "failure",
                        it.first.message
                    )
                } else {
                    viewModel.showOfflineEmptyLayout(it.second)
                }
            }
        }
    }

    private fun observeDisplayLiveData() {
        viewModel.displayLiveData.observe(this) {
            // Only ShowContent and Loading change the screen here; every other Display state is
            // ignored.
            when (it) {
                is Display.EmptyState.ShowContent -> {
                    requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout).showContent()
                    // Showing content also hides the success panel.
                    requireView().findViewById<LinearLayout>(R.id.linearLayoutOrderSuccessful)
                        ?.visibility = View.GONE
                }
                is Display.EmptyState.Loading -> {
                    // The focus event is posted so it is sent after the loading state has been
                    // applied in the same pass.
                    hideKeyboard()
                    requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout)?.post(Runnable() {
                        requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout)?.sendAccessibilityEvent(
                            AccessibilityEvent.TYPE_VIEW_FOCUSED
                        )
                    })
                    requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout)?.apply {
                        this.showLoading(it.drawable, it.title)
                    }
                }
                else -> {}
            }
        }
    }

    private fun observeNetworkErrorLiveData() {
        // The pair's second value picks what Retry redoes: 1 reloads categories, 2 resends the
        // create request with the current selection and trimmed nickname, and any other value does
        // nothing.
        viewModel.networkErrorLiveData.observe(this) {
            it?.let {
                requireView().findViewById<EmptyStateLayout>(R.id.emptyStateLayout)?.showError(
                    R.drawable.error_material,
                    R.string.network_connectivity_error,
                    R.string.network_connectivity_error_message,
                    R.string.popup_retry
                ) { _ ->
                    when (it.second) {
                        1 -> loadFareMediaCategories()
                        2 ->
                            viewModel.createVirtualCard(
                                fareMediaId = selectedFareMediaId,
                                fareMediaNickName = requireView().findViewById<TextInputEditText>(R.id.editTextCardNickname)?.text.toString().trim(),
                            )
                    }
                }
            }
        }
    }

    /**
     * The nickname is trimmed before sending; the category id may still be null if nothing was
     * selected.
     */
    private fun onCreateVirtualCardButtonClick() {
        viewModel.createVirtualCard(
            fareMediaId = selectedFareMediaId,
            fareMediaNickName = requireView().findViewById<TextInputEditText>(R.id.editTextCardNickname)?.text.toString().trim(),
        )
    }

    private fun setAccessibilityOnTextInputField() {
        context?.let {
            setCursorForEditTextInAccessibilityMode(
                fragmentContext = it,
                mutableListOf(requireView().findViewById<TextInputEditText>(R.id.editTextCardNickname))
            )
        }
    }

    /**
     * Alpha 0.3 makes the disabled state visible as well as functional.
     */
    private fun setCreateVirtualCardButtonEnabled(isEnabled: Boolean) {
        requireView().findViewById<Button>(R.id.buttonCreateVirtualCard).apply {
            this.isEnabled = isEnabled
            this.alpha = if (isEnabled) 1.0f else 0.3f
        }
    }

    /**
     * The activity result is set to OK as soon as creation succeeds, before the user taps the
     * confirmation button. A null or empty message falls back to the default success body.
     */
    private fun showCreateVirtualCardSuccess(message: String?) {
        activity?.setResult(Activity.RESULT_OK)
        if (message.isNullOrEmpty()) updateViewText() else {
            requireView().findViewById<TextView>(R.id.textViewOrderSuccessful2).setText(message)
            updateViewText(message)
        }
        // INVISIBLE hides the form but keeps its layout space, while the success panel is shown
        // over it.
        requireView().findViewById<LinearLayout>(R.id.linearLayoutMainContent)?.visibility =
            View.INVISIBLE
        requireView().findViewById<LinearLayout>(R.id.linearLayoutOrderSuccessful)?.visibility =
            View.VISIBLE
        requireView().findViewById<LinearLayout>(R.id.linearLayoutOrderSuccessTexts)
            ?.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES)
        // The title is announced immediately, and focus is moved to the text block after the next
        // layout pass via post.
        requireView().findViewById<LinearLayout>(R.id.linearLayoutOrderSuccessTexts)?.announceForAccessibility(
            requireView().findViewById<TextView>(R.id.textViewOrderSuccessful1)?.text
        )
        requireView().findViewById<LinearLayout>(R.id.linearLayoutOrderSuccessTexts)?.post(Runnable() {
            requireView().findViewById<LinearLayout>(R.id.linearLayoutOrderSuccessTexts)?.sendAccessibilityEvent(
                AccessibilityEvent.TYPE_VIEW_FOCUSED
            )
        })
        // The confirmation button closes the screen, repeating the OK result.
        requireView().findViewById<Button>(R.id.buttonMyTickets)?.setOnClickListener {
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }
        // Success analytics log the nickname as typed, untrimmed, while the request used the
        // trimmed value.
        analyticsPlatformAdapter.createVirtualCard(
            selectedFareMediaId,
            requireView().findViewById<TextInputEditText>(R.id.editTextCardNickname)?.text.toString(),
            "success",
            ""
        )
    }

    /**
     * The default body is read with getString when called, so this needs the fragment to still be
     * attached.
     */
    private fun updateViewText(displayMessage: String? =
                                   getString(R.string.fare_medium_card_added_success_body)
    ) {
        requireView().findViewById<TextView>(R.id.textViewOrderSuccessful1)?.apply {
            // The title is the success string directly followed by the exclamation string.
            this.text = String.format(
                "%s%s",
                getString(R.string.popup_success),
                getString(R.string.receipt_exclamation)
            )
        }
        requireView().findViewById<TextView>(R.id.textViewOrderSuccessful2)?.apply {
            this.text = displayMessage
        }
        requireView().findViewById<Button>(R.id.buttonMyTickets)?.apply {
            this.text = getString(R.string.ok)
        }

        // Both texts are joined with a space so a screen reader reads the panel as one sentence.
        requireView().findViewById<LinearLayout>(R.id.linearLayoutOrderSuccessTexts)?.apply {
            this.contentDescription =
                "${requireView().findViewById<TextView>(R.id.textViewOrderSuccessful1)?.text} ${requireView().findViewById<TextView>(R.id.textViewOrderSuccessful2)?.text}"
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun showAboutScreenDialog() {
        // The info message has two wordings, chosen by configuration's useWordingFare flag.
        val tabTitle = getString(R.string.fare_medium_create_virtual_card)
        val titleValue = getString(R.string.info_alert_title, tabTitle)
        val infoMessage = getString(
            if (confHelper.useWordingFare)
                R.string.info_message_create_virtual_card_screen_fare
            else
                R.string.info_message_create_virtual_card_screen
        )
        val okCaption = getString(R.string.ok)
        showDialog(titleValue, infoMessage, okCaption)
    }
}
