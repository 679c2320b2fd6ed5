/*
 * Drives a screen where the user enters a payment card and billing details and saves them through
 * AddPaymentCardViewModel. Each validated field gets a TextValidator that acts as both its input
 * filter and its text watcher. It also gets a second watcher and a focus listener, which call the
 * field's *Listener method to show or clear an inline error; these stay quiet on partial text
 * until focus leaves the field. Separately, debounced RxBinding subscriptions re-run isValid()
 * after edits, to enable or dim the save button. Saving reads all fields and passes them to
 * addCard, then observes the returned result to show progress, report an error or finish the
 * activity with a result.
 */
package co.tallato.add_payment_card

import android.content.Intent
import android.content.res.ColorStateList
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import androidx.core.graphics.ColorUtils
import androidx.lifecycle.ViewModelProvider
import co.tallato.AssetParser
import co.tallato.CustomerMobileApp
import co.tallato.add_payment_card.Helper.TextWatcherHelper
import co.tallato.add_payment_card.validators.CardCvvValidator
import co.tallato.add_payment_card.validators.CardExpirationValidator
import co.tallato.add_payment_card.validators.CardNumberValidator
import co.tallato.add_payment_card.validators.EmptyValidator
import co.tallato.add_payment_card.validators.TextValidator
import co.tallato.add_payment_card.validators.ZipCodeValidator
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.model.common.Result
import co.tallato.sdk.model.payment_methods.PaymentMethods
import co.tallato.widgets.emptystateview.EmptyStateLayout
import co.tallato.widgets.util.setCursorForEditTextInAccessibilityMode
import com.google.android.material.textfield.TextInputEditText
import com.jakewharton.rxbinding.widget.RxTextView
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import kotlinx.android.synthetic.main.fragment_payment_card.*
import rx.android.schedulers.AndroidSchedulers
import rx.subscriptions.CompositeSubscription

/**
 * Retained across configuration changes (see onCreate), so fields such as countryCode,
 * stateCodeOrName and cardTypeSupported outlive the view, while the view-bound listeners are
 * rebuilt in onViewCreated for each new view.
 */
class AddPaymentCardFragment : BaseMvvmFragment() {

    /**
     * Found in onCreateView and only used through safe calls, so the loading and content states
     * are skipped while it is null.
     */
    private var emptyStateLayout: EmptyStateLayout? = null
    private lateinit var viewModel: AddPaymentCardViewModel
    private lateinit var cardNumberValidator: TextValidator
    private lateinit var cardExpirationValidator: TextValidator
    private lateinit var cardCvvValidator: TextValidator
    private lateinit var zipCodeValidator: TextValidator
    private lateinit var addressValidator: TextValidator
    private lateinit var firstNameValidator: TextValidator
    private lateinit var lastNameValidator: TextValidator
    private lateinit var cityValidator: TextValidator
    private lateinit var emailValidator: TextValidator
    private lateinit var stateValidator: TextValidator
    /**
     * Card number to write into editTextCard on the next onResume; it is cleared right after, so
     * it is applied only once.
     */
    private var pendingCardNumber: String? = null
    /**
     * Lowercased card type names without spaces, read from the launching activity's
     * "accepted_payments" extra. An empty list, which includes a missing extra, lets every card
     * type through cardNumberTypeValidator.
     */
    private lateinit var acceptedPaymentMethods: ArrayList<String>
    /**
     * Result of the latest cardNumberTypeValidator run. isValid() requires it to be true, so an
     * unsupported type blocks saving even when the number itself passes its validator.
     */
    private var cardTypeSupported = true
    /**
     * Code of the country picked in spinnerCountry, null until a selection arrives. Any value
     * other than "US", null included, makes addPaymentCard send the typed state text instead of
     * stateCodeOrName.
     */
    var countryCode: String? = null
    /**
     * Code of the entry picked in spinnerStateUS. Only that spinner's selection listener assigns
     * it, and addPaymentCard reads it for US billing addresses.
     */
    var stateCodeOrName: String? = null
    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter
    @Inject
    lateinit var assetParser: AssetParser
    /**
     * Holds the save-button subscriptions made by subscribeForTextChangeListener. clear()
     * unsubscribes them all and leaves the composite usable, which lets both
     * initSaveButtonEnablerListener and onDestroyView reset it.
     */
    private val subscriptions = CompositeSubscription()

    companion object {
        @JvmStatic
        fun newInstance(): AddPaymentCardFragment {
            return AddPaymentCardFragment()
        }
    }

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The provider is scoped to this fragment, so the same AddPaymentCardViewModel instance
        // comes back for as long as the fragment exists.
        viewModel = ViewModelProvider(this, createViewModel(AddPaymentCardViewModel::class.java))[AddPaymentCardViewModel::class.java]
        // Read here rather than per view, since onCreate runs only once for a retained fragment.
        acceptedPaymentMethods = activity?.intent?.getStringArrayListExtra("accepted_payments")
            ?: arrayListOf()
        // Keeps this instance across configuration changes. On rotation onCreate is skipped, while
        // onCreateView and onViewCreated run again for the new view.
        retainInstance = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(org.octa.tallato.R.layout.fragment_payment_card, container, false)
        // The cast throws if the view with this id is not an EmptyStateLayout.
        emptyStateLayout = rootView.findViewById<View>(org.octa.tallato.R.id.emptyStateLayout) as EmptyStateLayout
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The Rx subscriptions observe the edit texts of the view being destroyed. Clearing them
        // stops save-button updates against that view, and onViewCreated subscribes again for the
        // next one.
        subscriptions.clear()
    }

    override fun onResume() {
        super.onResume()
        // TextUtils.isEmpty covers both null and "", so only real text is written; the field's
        // watchers then run just as they do for typed input.
        if (!TextUtils.isEmpty(pendingCardNumber)) {
            editTextCard.setText(pendingCardNumber)
            pendingCardNumber = null
        }
        // Re-evaluated on every resume, so the extra name, city, email and country inputs follow
        // the current configuration. isValid() uses the same check to decide whether those fields
        // count.
        setVisibilityOfAdditionCCFields(if (confHelper.isAdditionalCCFieldsRequired()) View.VISIBLE else View.GONE)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Validators are created first because the listeners and isValid() read the lateinit
        // validator fields.
        initCardNumberValidator()
        // Calling this with an empty number shows the default icon. Through
        // cardNumberTypeValidator it also resets cardTypeSupported to true and clears the card
        // error.
        setCardIcon(PaymentCard.fromPaymentCardNumber(""))
        initCardExpirationValidator()
        // Must run before any text reaches editTextCard, because the card number watcher casts and
        // updates cardCvvValidator.
        initCardCVVValidator()
        initZipPostalValidator()
        initAddressValidator()
        initFirstNameValidator()
        initLastNameValidator()
        initCityValidator()
        initEmailValidator()
        initCountryAndStateValidators()
        initKeyListener()
        // Subscribed after the validators exist, since each debounced event calls isValid(), which
        // reads them.
        initSaveButtonEnablerListener()
        // Taps take the same path as the keyboard Done action on the label field.
        buttonSave.setOnClickListener {
            addPaymentCard()
        }
        setCursorOnEndInAccessibilityMode()
    }

    /**
     * This method will call validation methods to check whether
     * each field on the screen are valid or not and after it will ask
     * the view model to add the card.
     */
    private fun addPaymentCard() {
        // When offline, the save stops here with the connection dialog; no field is validated and
        // nothing is sent.
        if (!this.isOnline) {
            connectionErrorDialog {}
            return
        }
        if (isValid()) {
            // Whitespace is stripped, so a formatted number such as "4111 1111" is sent as
            // "41111111".
            val cardNumber = editTextCard.text.toString().replace("\\s+".toRegex(), "")
            // Month and year are cut from fixed positions. For the text "07/25", month is "07" and
            // year is "20" + "25" = "2025"; the character at index 2 is skipped.
            val expieredMonth = editTextExpiration.text.toString().substring(0, 2)
            val expieredYear = "20" + editTextExpiration.text.toString().substring(3)
            val cvv = editTextCVV.text.toString()
            // Zip code and CVV are sent untrimmed, while the free-text fields below are trimmed.
            val zipCode = editTextZipCode.text.toString()
            val billingAddress = editTextAddress.text.toString().trim()
            val label = editTextLabel.text.toString().trim()
            val firstName = editTextFirstName.text.toString().trim()
            val lastName = editTextLastName.text.toString().trim()
            val city = editTextCity.text.toString().trim()
            val email = editTextEmail.text.toString().trim()
            // For US, the code chosen in spinnerStateUS is sent; for any other country, or none,
            // the typed state text is sent.
            val state = if (countryCode != "US") editTextState.text.toString().trim() else stateCodeOrName!!
            hideKeyboard()
            // addCard may return null, in which case nothing is observed. The observer is tied to
            // viewLifecycleOwner, so results stop arriving once the view is destroyed. The last
            // argument tells the view model whether "commuterbenefits" is among the accepted
            // payment methods.
            viewModel
                .addCard(
                    cardNumber,
                    expieredMonth,
                    expieredYear,
                    cvv,
                    zipCode,
                    billingAddress,
                    label,
                    firstName,
                    lastName,
                    city,
                    countryCode,
                    state,
                    email,
                    acceptedPaymentMethods.contains("commuterbenefits")
                )?.observe(viewLifecycleOwner, androidx.lifecycle.Observer { result ->
                    onCardAddResult(result)
                })
        } else {
            // With loseFocus set to true, each listener flags empty or partial text as well as
            // invalid full text, so every failing field in this pass shows its error at once. Zip
            // code and state are not in this pass; their errors come from their own watchers and
            // focus changes.
            cardNumberValidationListener(true)
            initExpirationValidationListener(true)
            cardCVVValidationListener(true)
            initFirstNameListener(true)
            initLastNameListener(true)
            initAddressListener(true)
            initCityListener(true)
            initEmailListener(true)
        }
    }

    /**
     * This will setup the listener on CVV edit text field.
     * It will work as a reactive listener for the CVV field.
     *
     * @param loseFocus tells user has focused or not on the field.
     */
    private fun cardCVVValidationListener(loseFocus: Boolean) {
        // Every field listener here follows three cases. Full-length valid text clears the error,
        // full-length invalid text sets it, and shorter text sets it only when loseFocus is true.
        // So text that is short of full length stays unflagged while the user types and is flagged
        // once focus leaves. What counts as full length comes from the validator.
        if (cardCvvValidator.hasFullLengthText()) {
            if (cardCvvValidator.isTextValid()) {
                textInputLayoutCVV.error = null
                textInputLayoutCVV.isErrorEnabled = false
            } else {
                textInputLayoutCVV.isErrorEnabled = true
                textInputLayoutCVV.error = getString(org.octa.tallato.R.string.payment_card_cvv_is_invalid)
            }
        } else {
            if (loseFocus) {
                textInputLayoutCVV.isErrorEnabled = true
                textInputLayoutCVV.error = getString(org.octa.tallato.R.string.payment_card_cvv_is_invalid)
            }
        }
    }

    /**
     * Sets cardTypeSupported, which isValid() requires in every configuration. An empty accepted
     * list means every type is accepted. The card name is lowercased, without spaces, before the
     * lookup, so entries must be written that way to match (e.g. "americanexpress").
     */
    private fun cardNumberTypeValidator(cardType: String) {
        // An empty list means no restriction, so the type check can never block saving.
        if (acceptedPaymentMethods.isEmpty()) {
            cardTypeSupported = true
            return
        }
        // Only a non-empty field whose detected type differs from PaymentCard.DEFAULT is checked;
        // an empty field or an unrecognised number counts as supported. Example: with accepted
        // ["visa"], a cardName of "Visa" becomes "visa" and passes, while "Master Card" becomes
        // "mastercard" and fails.
        if (editTextCard.text?.isNotEmpty() == true && cardType != PaymentCard.DEFAULT.cardName) {
            val typeLowerCase = cardType.toLowerCase().replace(" ", "")
            if (!acceptedPaymentMethods.contains(typeLowerCase)) {
                cardTypeSupported = false
                // The error is set and the method returns, so cardTypeSupported stays false until
                // a later call finds a supported type or an empty field.
                showCardNumberError(true, getString(org.octa.tallato.R.string.add_card_unsupported_card_type_error))
                return
            }
        }
        // Reaching here also clears any card error. In the card watcher this runs before
        // cardNumberValidationListener, so that listener can still set its own message afterwards.
        cardTypeSupported = true
        showCardNumberError(false, null)
    }

    private fun cardNumberValidationListener(loseFocus: Boolean) {
        // A valid full number first clears the error and then runs the type check, in that order,
        // so an unsupported-type message set by the check is not wiped. When reached from typing
        // (loseFocus false), focus then moves on with IME_ACTION_NEXT; on focus loss or save it
        // stays put.
        if (cardNumberValidator.hasFullLengthText()) {
            if (cardNumberValidator.isTextValid()) {
                showCardNumberError(false, null)
                cardNumberTypeValidator(PaymentCard.fromPaymentCardNumber(editTextCard.text?.toString() ?: "").cardName)
                if (!loseFocus) {
                    editTextCard.onEditorAction(EditorInfo.IME_ACTION_NEXT)
                }
            } else {
                showCardNumberError(true, getString(org.octa.tallato.R.string.add_card_card_number_is_invalid))
            }
        } else {
            if (loseFocus) {
                showCardNumberError(true, getString(org.octa.tallato.R.string.add_card_card_number_is_invalid))
            }
        }
    }

    /**
     * Passing false with null hides the error line; passing true with a message shows it.
     */
    private fun showCardNumberError(isErrorEnabled: Boolean, error: String?) {
        textInputLayoutCard.isErrorEnabled = isErrorEnabled
        textInputLayoutCard.error = error
    }

    /**
     * Once payments are added, this method will send user back to previous activity
     */
    private fun goBackToPreviousActivity() {
        // The success event is logged before the result is set and the activity finishes.
        analyticsPlatformAdapter.paymentMethodAdded("card", "", "success", "")
        view?.announceForAccessibility(getString(org.octa.tallato.R.string.payment_successfully_added_a_new_card))
        val intent = Intent()
        // The "shopping_cart_intent" flag from the launching intent, defaulting to false, is
        // echoed back in the result together with result code 700.
        val shoppingCart = activity!!.intent.getBooleanExtra("shopping_cart_intent", false)
        intent.putExtra("shopping_cart_intent", shoppingCart)
        activity!!.setResult(700, intent)
        activity!!.finish()
    }

    /**
     * This will setup the listener on Billing Address edit text field.
     * It will work as a reactive listener for the name edit text field.
     *
     * @param loseFocus tells user has focused or not on the field.
     */
    private fun initAddressListener(loseFocus: Boolean) {
        // Same three-case rule as cardCVVValidationListener, applied to the billing address field
        // and its message.
        if (addressValidator.hasFullLengthText()) {
            if (addressValidator.isTextValid()) {
                textInputLayoutAddress.error = null
                textInputLayoutAddress.isErrorEnabled = false
            } else {
                textInputLayoutAddress.isErrorEnabled = true
                textInputLayoutAddress.error = getString(org.octa.tallato.R.string.add_card_billing_street_address_is_invalid)
            }
        } else {
            if (loseFocus) {
                textInputLayoutAddress.isErrorEnabled = true
                textInputLayoutAddress.error = getString(org.octa.tallato.R.string.add_card_billing_street_address_is_invalid)
            }
        }
    }

    private fun initAddressValidator() {
        // The validator serves as both an InputFilter and a TextWatcher. Assigning filters
        // replaces the field's whole filter array, so the array must list every filter wanted:
        // here the validator plus a 30-character cap.
        addressValidator = EmptyValidator()
        val inputFilterArray = arrayOf<InputFilter>(
            addressValidator,
            InputFilter.LengthFilter(30)
        )
        editTextAddress.filters = inputFilterArray
        editTextAddress.addTextChangedListener(addressValidator)
        editTextAddress.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (editTextAddress != null) {
                    // Validation runs only when the Editable passed in is the field's current
                    // text, and not at all when the view lookup yields null.
                    if (s === editTextAddress.text) {
                        initAddressListener(false)
                    }
                }
            }
        })
        // Losing focus reruns the check with loseFocus true, so incomplete text gets flagged.
        editTextAddress.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                initAddressListener(true)
            }
        }
    }

    /**
     * This will initialize the card CVV validator.
     */
    private fun initCardCVVValidator() {
        // Starts with a required length of 4; the card number watcher later sets it to the
        // detected card's cvvLength.
        cardCvvValidator = CardCvvValidator(4)
        // Added before the error watcher, so the validator sees each change before
        // cardCVVValidationListener reads it.
        editTextCVV.addTextChangedListener(cardCvvValidator)
        editTextCVV.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (editTextCVV != null) {
                    if (s === editTextCVV.text) {
                        cardCVVValidationListener(false)
                    }
                }
            }
        })
        editTextCVV.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                cardCVVValidationListener(true)
            }
        }
        // Filters run in array order: DigitsKeyListener admits only the digits 0-9, and the
        // validator then filters what remains.
        editTextCVV.filters = (arrayOf(DigitsKeyListener(), cardCvvValidator))
    }

    /**
     * This will initialize the card expiration validator.
     */
    private fun initCardExpirationValidator() {
        cardExpirationValidator = CardExpirationValidator()
        // Registered ahead of the error watcher, so the validator has processed each change before
        // initExpirationValidationListener reads it.
        editTextExpiration.addTextChangedListener(cardExpirationValidator)
        editTextExpiration.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (editTextExpiration != null) {
                    if (s === editTextExpiration.text) {
                        initExpirationValidationListener(false)
                    }
                }
            }
        })
        editTextExpiration.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                initExpirationValidationListener(true)
            }
        }
        // Only digits 0-9 pass DigitsKeyListener; the expiration validator filters what remains.
        editTextExpiration.filters = arrayOf(DigitsKeyListener(), cardExpirationValidator)
    }

    /**
     * This will initialize the card number validator.
     */
    private fun initCardNumberValidator() {
        cardNumberValidator = CardNumberValidator()
        // Added first, so the validator updates from each change before the watcher below
        // validates it.
        editTextCard.addTextChangedListener(cardNumberValidator)
        editTextCard.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // The icon and the type check follow every change, while validation and the CVV
                // length update run only for the field's own Editable. The cast depends on
                // initCardCVVValidator having assigned a CardCvvValidator; a text change arriving
                // here before that would hit an unassigned lateinit field.
                val paymentCard = PaymentCard.fromPaymentCardNumber(s.toString())
                setCardIcon(paymentCard)
                if (s === editTextCard.text) {
                    cardNumberValidationListener(false)
                    (cardCvvValidator as CardCvvValidator).setRequiredLength(paymentCard.cvvLength)
                }
            }
        })
        editTextCard.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                cardNumberValidationListener(true)
            }
        }
        // Digits only pass the first filter, and the card number validator filters after it.
        editTextCard.filters = arrayOf(DigitsKeyListener(), cardNumberValidator)
    }

    /**
     * This will setup the listener on city edit text field.
     * It will work as a reactive listener for the city edit text field.
     *
     * @param loseFocus tells user has focused or not on the field.
     */
    private fun initCityListener(loseFocus: Boolean) {
        // Same three-case rule as cardCVVValidationListener, for the city field.
        if (cityValidator.hasFullLengthText()) {
            if (cityValidator.isTextValid()) {
                textInputLayoutCity.error = null
                textInputLayoutCity.isErrorEnabled = false
            } else {
                textInputLayoutCity.isErrorEnabled = true
                textInputLayoutCity.error = getString(org.octa.tallato.R.string.payment_city_is_invalid)
            }
        } else {
            if (loseFocus) {
                textInputLayoutCity.isErrorEnabled = true
                textInputLayoutCity.error = getString(org.octa.tallato.R.string.payment_city_is_invalid)
            }
        }
    }

    private fun initCityValidator() {
        // Only the validator filters city text; unlike address and zip code, no length cap is
        // added.
        cityValidator = EmptyValidator()
        val inputFilterArray = arrayOf<InputFilter>(
            cityValidator
        )
        editTextCity.filters = inputFilterArray
        editTextCity.addTextChangedListener(cityValidator)
        editTextCity.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (editTextCity != null) {
                    if (s === editTextCity.text) {
                        initCityListener(false)
                    }
                }
            }
        })
        editTextCity.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                initCityListener(true)
            }
        }
    }

    private fun initCountryAndStateValidators() {
        // Spinner labels are built in the same order as countries, so an adapter position indexes
        // the matching entry when a selection arrives. The destructured (name) is each entry's
        // first component.
        val countries = assetParser.loadCountries()
        val spinnerList = ArrayList<String>(countries.size)
        spinnerList.clear()
        countries.forEach { (name) -> spinnerList.add(name) }
        // context!! requires the fragment to be attached, which holds while onViewCreated runs.
        val adapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, spinnerList)
        adapter.setDropDownViewResource(org.octa.tallato.R.layout.formly_simple_spinner_dropdown_item)
        spinnerCountry.adapter = adapter
        spinnerCountry.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                countryCode = countries[position].code
                // Any non-US country switches to the typed state input and builds a fresh
                // stateValidator for it; US switches back to the state spinner. stateValidator is
                // only assigned through this branch, so initStateListener needs a non-US country
                // to have been selected first.
                if (countryCode != "US") {
                    spinnerStateUS.visibility = View.GONE
                    textInputLayoutState.visibility = View.VISIBLE
                    initStatValidator()
                } else {
                    spinnerStateUS.visibility = View.VISIBLE
                    textInputLayoutState.visibility = View.GONE
                }
            }

            // When nothing is selected, countryCode keeps its previous value.
            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
        // States work like countries: their names feed the spinner, and a position maps back into
        // statesList.
        val statesList = assetParser.loadStates()
        val stateNames = ArrayList<String>(statesList.size)
        stateNames.clear()
        statesList.forEach { (name) -> stateNames.add(name) }
        val stateAdapter = ArrayAdapter(context!!, android.R.layout.simple_spinner_item, stateNames)
        stateAdapter.setDropDownViewResource(org.octa.tallato.R.layout.formly_simple_spinner_dropdown_item)
        spinnerStateUS.adapter = stateAdapter
        spinnerStateUS.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                // Stores the code rather than the displayed name; addPaymentCard sends this code
                // for US.
                stateCodeOrName = statesList[position].code
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {
            }
        }
    }

    /**
     * This will setup the listener on email edit text field.
     * It will work as a reactive listener for the email edit text field.
     *
     * @param loseFocus tells user has focused or not on the field.
     */
    private fun initEmailListener(loseFocus: Boolean) {
        // Same three-case rule as cardCVVValidationListener, for the email field.
        if (emailValidator.hasFullLengthText()) {
            if (emailValidator.isTextValid()) {
                textInputLayoutEmail.error = null
                textInputLayoutEmail.isErrorEnabled = false
            } else {
                textInputLayoutEmail.isErrorEnabled = true
                textInputLayoutEmail.error = getString(org.octa.tallato.R.string.payment_email_is_invalid)
            }
        } else {
            if (loseFocus) {
                textInputLayoutEmail.isErrorEnabled = true
                textInputLayoutEmail.error = getString(org.octa.tallato.R.string.payment_email_is_invalid)
            }
        }
    }

    private fun initEmailValidator() {
        // Email text passes only through this EmptyValidator's filter, the same validator type
        // used for the name and city fields.
        emailValidator = EmptyValidator()
        val inputFilterArray = arrayOf<InputFilter>(
            emailValidator
        )
        editTextEmail.filters = inputFilterArray
        editTextEmail.addTextChangedListener(emailValidator)
        editTextEmail.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (editTextEmail != null) {
                    if (s === editTextEmail.text) {
                        initEmailListener(false)
                    }
                }
            }
        })
        editTextEmail.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                initEmailListener(true)
            }
        }
    }

    /**
     * This will setup the listener on expiration edit text field.
     * It will work as a reactive listener for the expiration edit text field.
     *
     * @param loseFocus tells user has focused or not on the field.
     */
    private fun initExpirationValidationListener(loseFocus: Boolean) {
        // Same three-case rule as cardCVVValidationListener; what counts as full length comes from
        // CardExpirationValidator.
        if (cardExpirationValidator.hasFullLengthText()) {
            if (cardExpirationValidator.isTextValid()) {
                textInputLayoutExpiration.error = null
                textInputLayoutExpiration.isErrorEnabled = false
            } else {
                textInputLayoutExpiration.isErrorEnabled = true
                textInputLayoutExpiration.error = getString(org.octa.tallato.R.string.payment_card_expiration_is_invalid)
            }
        } else {
            if (loseFocus) {
                textInputLayoutExpiration.isErrorEnabled = true
                textInputLayoutExpiration.error = getString(org.octa.tallato.R.string.payment_card_expiration_is_invalid)
            }
        }
    }

    /**
     * This will setup the listener on first name edit text field.
     * It will work as a reactive listener for the first name edit text field.
     *
     * @param loseFocus tells user has focused or not on the field.
     */
    private fun initFirstNameListener(loseFocus: Boolean) {
        // Same three-case rule, for the first name field.
        if (firstNameValidator.hasFullLengthText()) {
            if (firstNameValidator.isTextValid()) {
                textInputLayoutFirstName.error = null
                textInputLayoutFirstName.isErrorEnabled = false
            } else {
                textInputLayoutFirstName.isErrorEnabled = true
                textInputLayoutFirstName.error = getString(org.octa.tallato.R.string.payment_first_name_is_invalid)
            }
        } else {
            if (loseFocus) {
                textInputLayoutFirstName.isErrorEnabled = true
                textInputLayoutFirstName.error = getString(org.octa.tallato.R.string.payment_first_name_is_invalid)
            }
        }
    }

    private fun initFirstNameValidator() {
        firstNameValidator = EmptyValidator()
        val inputFilterArray = arrayOf<InputFilter>(
            firstNameValidator
        )
        editTextFirstName.filters = inputFilterArray
        editTextFirstName.addTextChangedListener(firstNameValidator)
        editTextFirstName.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (editTextFirstName != null) {
                    if (s === editTextFirstName.text) {
                        initFirstNameListener(false)
                    }
                }
            }
        })
        editTextFirstName.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                initFirstNameListener(true)
            }
        }
    }

    private fun initKeyListener() {
        // Done on the label field submits the form just as buttonSave does. Returning false leaves
        // the action unconsumed, so the default IME handling still runs.
        editTextLabel.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                addPaymentCard()
            }
            false
        }
    }

    /**
     * This will setup the listener on last name edit text field.
     * It will work as a reactive listener for the last name edit text field.
     *
     * @param loseFocus tells user has focused or not on the field.
     */
    private fun initLastNameListener(loseFocus: Boolean) {
        // Same three-case rule, for the last name field.
        if (lastNameValidator.hasFullLengthText()) {
            if (lastNameValidator.isTextValid()) {
                textInputLayoutLastName.error = null
                textInputLayoutLastName.isErrorEnabled = false
            } else {
                textInputLayoutLastName.isErrorEnabled = true
                textInputLayoutLastName.error = getString(org.octa.tallato.R.string.payment_last_name_is_invalid)
            }
        } else {
            if (loseFocus) {
                textInputLayoutLastName.isErrorEnabled = true
                textInputLayoutLastName.error = getString(org.octa.tallato.R.string.payment_last_name_is_invalid)
            }
        }
    }

    private fun initLastNameValidator() {
        lastNameValidator = EmptyValidator()
        val inputFilterArray = arrayOf<InputFilter>(
            lastNameValidator
        )
        editTextLastName.filters = inputFilterArray
        editTextLastName.addTextChangedListener(lastNameValidator)
        editTextLastName.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (editTextLastName != null) {
                    if (s === editTextLastName.text) {
                        initLastNameListener(false)
                    }
                }
            }
        })
        editTextLastName.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                initLastNameListener(true)
            }
        }
    }

    private fun initSaveButtonEnablerListener() {
        // Clearing first drops subscriptions from an earlier view, so a recreated view does not
        // end up with duplicate save-button triggers. The label and state fields are not
        // subscribed, so edits to them alone do not refresh the button.
        subscriptions.clear()
        subscribeForTextChangeListener(editTextCard)
        subscribeForTextChangeListener(editTextExpiration)
        subscribeForTextChangeListener(editTextCVV)
        subscribeForTextChangeListener(editTextAddress)
        subscribeForTextChangeListener(editTextZipCode)
        subscribeForTextChangeListener(editTextFirstName)
        subscribeForTextChangeListener(editTextLastName)
        subscribeForTextChangeListener(editTextCity)
        subscribeForTextChangeListener(editTextEmail)
    }

    private fun initStatValidator() {
        // Runs on every non-US country selection. Each call replaces stateValidator with a new
        // instance and assigns the field's filters and focus listener again.
        stateValidator = EmptyValidator()
        val inputFilterArray = arrayOf<InputFilter>(
            stateValidator
        )
        editTextState.filters = inputFilterArray
        editTextState.addTextChangedListener(stateValidator)
        editTextState.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (editTextState != null) {
                    if (s === editTextState.text) {
                        initStateListener(false)
                    }
                }
            }
        })
        editTextState.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                initStateListener(true)
            }
        }
    }

    private fun initStateListener(loseFocus: Boolean) {
        // Same three-case rule as cardCVVValidationListener. It reads the stateValidator made by
        // initStatValidator, so it relies on a non-US country having been selected first.
        if (stateValidator.hasFullLengthText()) {
            if (stateValidator.isTextValid()) {
                textInputLayoutState.error = null
                textInputLayoutState.isErrorEnabled = false
            } else {
                textInputLayoutState.isErrorEnabled = true
                textInputLayoutState.error = getString(org.octa.tallato.R.string.payment_state_providence_is_invalid)
            }
        } else {
            if (loseFocus) {
                textInputLayoutState.isErrorEnabled = true
                textInputLayoutState.error = getString(org.octa.tallato.R.string.payment_state_providence_is_invalid)
            }
        }
    }

    /**
     * This will setup the listener on billing zip code edit text field.
     * It will work as a reactive listener for the zip code edit text field.
     *
     * @param loseFocus tells user has focused or not on the field.
     */
    private fun initZipPostalListener(loseFocus: Boolean) {
        // Same three-case rule, for the zip or postal code field.
        if (zipCodeValidator.hasFullLengthText()) {
            if (zipCodeValidator.isTextValid()) {
                textInputLayoutZipPostal.error = null
                textInputLayoutZipPostal.isErrorEnabled = false
            } else {
                textInputLayoutZipPostal.isErrorEnabled = true
                textInputLayoutZipPostal.error = getString(org.octa.tallato.R.string.add_card_zip_or_postal_code_is_invalid)
            }
        } else {
            if (loseFocus) {
                textInputLayoutZipPostal.isErrorEnabled = true
                textInputLayoutZipPostal.error = getString(org.octa.tallato.R.string.add_card_zip_or_postal_code_is_invalid)
            }
        }
    }

    private fun initZipPostalValidator() {
        // The LengthFilter after the validator caps the text at 10 characters.
        zipCodeValidator = ZipCodeValidator(10, 3)
        val inputFilterArray = arrayOf<InputFilter>(
            zipCodeValidator,
            InputFilter.LengthFilter(10)
        )
        editTextZipCode.filters = inputFilterArray
        editTextZipCode.addTextChangedListener(zipCodeValidator)
        editTextZipCode.addTextChangedListener(object : TextWatcherHelper() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                if (editTextZipCode != null) {
                    if (s === editTextZipCode.text) {
                        initZipPostalListener(false)
                    }
                }
            }
        })
        editTextZipCode.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                initZipPostalListener(true)
            }
        }
    }

    /**
     * This will call all the almost all validation method which checks all the fields
     * are valid or not.
     *
     * @return true or false whether all the validation is success or fail.
     */
    private fun isValid(): Boolean {
        // Card fields and the card type check are always required. The person fields count only
        // when confHelper reports the additional fields as required, matching the visibility set
        // in onResume. Label, country and state are not checked here, and && stops at the first
        // failing validator.
        val valid = cardNumberValidator.isValid() &&
            cardExpirationValidator.isValid() &&
            cardCvvValidator.isValid() &&
            zipCodeValidator.isValid() &&
            addressValidator.isValid()
        val isPersonFieldValid = firstNameValidator.isValid() &&
            lastNameValidator.isValid() &&
            emailValidator.isValid() &&
            cityValidator.isValid()
        return if (confHelper.isAdditionalCCFieldsRequired()) (valid && isPersonFieldValid && cardTypeSupported) else valid && cardTypeSupported
    }

    private fun onCardAddResult(result: Result<PaymentMethods>?) {
        // Loading shows the saving state. Success restores the content and finishes with a result.
        // Failure restores the content, passes the first error to handleError and logs its message
        // as a failed card add. A null result changes nothing.
        when (result) {
            is Result.Loading -> {
                emptyStateLayout?.showLoading(
                    org.octa.tallato.R.drawable.ic_payment_card_filled,
                    org.octa.tallato.R.string.payment_method_saving
                )
            }
            is Result.Success -> {
                emptyStateLayout?.showContent()
                goBackToPreviousActivity()
            }
            is Result.Failure -> {
                emptyStateLayout?.showContent()
                handleError(result.bmError[0])
                analyticsPlatformAdapter.paymentMethodAdded(
                    "card", "",
                    "failure", result.bmError.first().message
                )
            }
            null -> Unit
        }
    }

    /**
     * This will set the card icon on imageViewCard
     * based on card type identified by paymentCard.
     */
    private fun setCardIcon(paymentCard: PaymentCard) {
        cardNumberTypeValidator(paymentCard.cardName)
        imageViewCard.setImageResource(paymentCard.typeImage)
    }

    /**
     * This will set the cursor on end inside every edit text fields in accessibility mode.
     */
    private fun setCursorOnEndInAccessibilityMode() {
        // Skipped when the fragment has no context. The list also holds the country and state text
        // fields, which the save check does not validate.
        context?.let {
            val editTextListInAddPaymentScreen = mutableListOf<TextInputEditText>(
                editTextLabel,
                editTextEmail,
                editTextZipCode,
                editTextState,
                editTextCountry,
                editTextCity,
                editTextAddress,
                editTextLastName,
                editTextFirstName,
                editTextCVV,
                editTextExpiration,
                editTextCard
            )
            it.setCursorForEditTextInAccessibilityMode(editTextListInAddPaymentScreen)
        }
    }

    private fun setSaveButtonEnabled(enabledOrDisabled: Boolean) {
        if (!enabledOrDisabled) {
            // When disabled, the button uses the accent colour with its alpha set to 26 of 255,
            // about 10% opacity; when enabled, it uses the accent colour unchanged. The enabled
            // flag is applied after the tint.
            val colorWithAlpha = ColorUtils.setAlphaComponent(
                confHelper.getAccentThemeBacgroundColor(),
                26
            )
            buttonSave.backgroundTintList = ColorStateList.valueOf(colorWithAlpha)
        } else {
            buttonSave.backgroundTintList = ColorStateList.valueOf(confHelper.getAccentThemeBacgroundColor())
        }
        buttonSave.isEnabled = enabledOrDisabled
    }

    private fun setVisibilityOfAdditionCCFields(visibility: Int) {
        // textInputLayoutState is not changed here; only the country selection sets its
        // visibility.
        textInputLayoutFirstName.visibility = visibility
        textInputLayoutLastName.visibility = visibility
        textInputLayoutCity.visibility = visibility
        textInputLayoutEmail.visibility = visibility
        spinnerCountry.visibility = visibility
        // The US state spinner shows only when the extra fields are visible and US is the current
        // country, so an earlier country choice is kept on resume.
        if (visibility == View.VISIBLE && countryCode == "US") {
            spinnerStateUS.visibility = View.VISIBLE
        } else {
            spinnerStateUS.visibility = View.GONE
        }
    }

    /**
     * This will subscribe for listener of Editext responsible for [rx.Observable] which will
     * make valid fields in add card screen to enable/disable save buttons.
     *
     * @param editText editText you want this listener to be added.
     */
    private fun subscribeForTextChangeListener(editText: EditText) {
        // debounce waits until 200 ms pass with no further change, so a burst of typing triggers a
        // single isValid() call. debounce emits on a background scheduler by default, so observeOn
        // moves the result to the main thread before the button is touched.
        val subscriptionTextChange = RxTextView.afterTextChangeEvents(editText)
            .debounce(200, TimeUnit.MILLISECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe {
                setSaveButtonEnabled(isValid())
            }
        subscriptions.add(subscriptionTextChange)
    }
}
