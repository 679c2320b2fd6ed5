/*
 * Drives the manage-PIN screen: it reads the PIN length from the config, limits both PIN fields to
 * it and enables Save only while both hold exactly that many characters. Each field is checked
 * when it loses focus, and its error is cleared when it gains focus. Save hides the keyboard, then
 * calls the view model's changePin if the device is online. Three LiveData observers turn the view
 * model's loading, error and result values into states of resultStateLayout. The text-change
 * subscriptions live in a CompositeSubscription that is cleared when the view is destroyed.
 */
package co.tallato.authentication.manage_pin

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import co.tallato.CustomerMobileApp
import co.tallato.R
import co.tallato.authentication.AuthenticationActivity
import co.tallato.base.BaseMvvmFragment
import co.tallato.widgets.util.createViewModel
import co.tallato.widgets.util.postDelay
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding.widget.RxTextView
import kotlinx.android.synthetic.main.fragment_manage_pin.*
import rx.Observable
import rx.subscriptions.CompositeSubscription

class ManagePinFragment : BaseMvvmFragment() {

    companion object {
        fun newInstance(): ManagePinFragment {
            return ManagePinFragment()
        }
    }

    /**
     * Stays 0 until onViewCreated reads it from the config; isValid and both focus checks compare
     * against it.
     */
    private var pinLength: Int = 0

    private lateinit var viewModel: ManagePinViewModel

    /**
     * Cleared, not unsubscribed, in onDestroyView, so the same composite can take new
     * subscriptions if the view is created again.
     */
    private val subscriptions = CompositeSubscription()

    override fun onInject() {
        CustomerMobileApp.appComponent.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The activity is cast as nullable, and the title and drawer call only run when an action
        // bar exists.
        with((activity as AuthenticationActivity?)) {
            this?.apply {
                if (supportActionBar != null) {
                    supportActionBar?.title = confHelper.getSettingsMenuScreenTitleFromTheConfig(
                        true,
                        true,
                        "manage_pin"
                    )
                    enableOrDisableDrawerHack(true)
                }
            }
        }
        setHasOptionsMenu(true)
        viewModel = createViewModel { CustomerMobileApp.appComponent.getManagePinViewModel() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_manage_pin, container, false)
    }

    override fun onDestroyView() {
        subscriptions.clear()
        super.onDestroyView()
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        // Removing every item leaves this screen with no options menu entries.
        menu.clear()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        pinLength = confHelper.pinLength

        val pinHint = getString(R.string.new_pin, pinLength)
        view.findViewById<TextInputLayout>(R.id.pinLayout).hint = pinHint

        val pinEditText = view.findViewById<TextInputEditText>(R.id.pinEditText)
        pinEditText.contentDescription = pinHint

        // One LengthFilter is shared by both fields; with pinLength 4, a fifth typed digit is
        // rejected in either field.
        val lengthFilter = InputFilter.LengthFilter(pinLength)
        pinEditText.filters = arrayOf(lengthFilter)

        val confirmPinEditText = view.findViewById<TextInputEditText>(R.id.confirmPinEditText)
        confirmPinEditText.filters = arrayOf(lengthFilter)

        // observe changes to pin
        val pinChanges = RxTextView.textChanges(pinEditText)
                .map { pin -> pin.toString() }

        // Every change to the confirmation clears its error, including the mismatch error that
        // observeErrorLiveData sets.
        val confirmPinChanges = RxTextView.textChanges(confirmPinEditText)
                // clear the error when new data is typed
                .doOnNext { view.findViewById<TextInputLayout>(R.id.confirmPinLayout).error = "" }
                .map { pin -> pin.toString() }

        val saveButton = view.findViewById<Button>(R.id.saveButton)

        // enable the save button only while both pins have the full pin length
        subscriptions.add(Observable.combineLatest(pinChanges, confirmPinChanges, ::isValid)
                .doOnNext { enabled -> saveButton.isEnabled = enabled }
                .subscribe())

        // With pinLength 4: empty text shows the required message, "123" shows the invalid message
        // with 4, and "1234" clears the error.
        pinEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            // validate when focus leaves, clear the error on focus
            if (!hasFocus) {
                val pin = pinEditText.text ?: ""
                if (pin.isEmpty()) {
                    view.findViewById<TextInputLayout>(R.id.pinLayout).error = getString(R.string.msg_new_pin_required)
                } else if (pin.length != pinLength) {
                    view.findViewById<TextInputLayout>(R.id.pinLayout).error = getString(R.string.msg_new_pin_invalid, pinLength)
                } else {
                    view.findViewById<TextInputLayout>(R.id.pinLayout).error = ""
                }
            } else
                view.findViewById<TextInputLayout>(R.id.pinLayout).error = ""
        }

        confirmPinEditText.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            // validate when focus leaves, clear the error on focus
            if (!hasFocus) {
                val pin = confirmPinEditText.text ?: ""
                if (pin.isEmpty()) {
                    view.findViewById<TextInputLayout>(R.id.confirmPinLayout).error = getString(R.string.msg_confirm_new_pin_required)
                } else if (pin.length != pinLength) {
                    view.findViewById<TextInputLayout>(R.id.confirmPinLayout).error = getString(R.string.msg_confirm_new_pin_invalid, pinLength)
                } else {
                    view.findViewById<TextInputLayout>(R.id.confirmPinLayout).error = ""
                }
            } else
                view.findViewById<TextInputLayout>(R.id.confirmPinLayout).error = ""
        }

        // The keyboard is hidden before the delayed call, and the PIN text is read only when the
        // delayed block runs.
        saveButton.setOnClickListener {

            (context!!.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                    .hideSoftInputFromWindow(confirmPinEditText.windowToken, 0)

            postDelay(200) {
                if (isOnline) {
                    val newPin = pinEditText.text.toString()
                    val newPinConfirm = confirmPinEditText.text.toString()
                    viewModel.changePin(newPin, newPinConfirm)
                } else {
                    // When offline, changePin is never called; the dialog's callback does nothing.
                    connectionErrorDialog { }
                }
            }
        }
        initializeObserver()
    }

    private fun initializeObserver() {
        observeDisplayLoadingLiveData()
        observeErrorLiveData()
        observeResultLiveData()
    }

    private fun observeDisplayLoadingLiveData() {
        // Null values are skipped. True shows the loading state and announces it for
        // accessibility; false shows the content again.
        viewModel.displayLoading.observe(viewLifecycleOwner, {
            it?.apply {
                if (this) {
                    resultStateLayout.showLoading(R.drawable.tickets_material, getString(R.string.loading))
                    resultStateLayout.announceForAccessibility(getString(R.string.changing_pin_voonly))
                } else {
                    resultStateLayout.showContent()
                }
            }
        })
    }

    private fun observeErrorLiveData() {
        viewModel.errorData.observe(viewLifecycleOwner, {
            it?.apply {
                // Code 70011 is handled on the screen: the confirmation field gets focus and the
                // mismatch message. Every other code goes to handleError.
                when (code) {
                    70011 -> {
                        val error = getString(R.string.msg_pin_mismatch)
                        confirmPinLayout.requestFocus()
                        confirmPinLayout.error = error
                        confirmPinLayout.announceForAccessibility(error)
                    }
                    else -> {
                        handleError(this)
                    }
                }
            }
        })
    }

    private fun observeResultLiveData() {
        viewModel.resultData.observe(viewLifecycleOwner, {
            it?.apply {
                if (this) {
                    // On success the screen shows its success state, whose action button finishes
                    // the host activity. False shows an error state instead.
                    resultStateLayout.showEmpty(
                            R.drawable.check_material,
                            getString(R.string.success),
                            getString(R.string.msg_pin_change_success),
                            getString(R.string.fare_medium_card_action_done)) {
                        activity!!.finish()
                    }
                    resultStateLayout.announceForAccessibility(getString(R.string.msg_pin_change_success))
                } else {
                    showDefaultErrorDialog(getString(R.string.popup_error), getString(R.string.msg_pin_change_failed), false)
                }
            }
        })
    }

    /**
     * Used as the combiner in combineLatest; the two lengths are checked and the contents are not
     * compared.
     */
    fun isValid(pin: String, confirmPin: String): Boolean {
        return pin.length == pinLength && confirmPin.length == pinLength
    }

    /**
     * Overridden so errors appear inside resultStateLayout instead of a separate dialog.
     * finishActivity is not used, and the button returns to the form so the user can try again.
     */
    override fun showDefaultErrorDialog(title: String?, errorMsg: String?, finishActivity: Boolean) {
        resultStateLayout.showError(
                R.drawable.error_material,
                title,
                errorMsg,
                getString(R.string.back_to_manage_pin)) {
            resultStateLayout.showContent()
        }
        resultStateLayout.announceForAccessibility(errorMsg)
    }

}
