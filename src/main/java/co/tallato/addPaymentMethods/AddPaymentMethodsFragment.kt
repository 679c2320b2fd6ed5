/*
 * Lets the user pick a type of payment method to add, then runs the chosen flow. The accepted
 * types come from the activity's "accepted_payments" extra. Card brands collapse into one "card"
 * row, alongside "paypal" and an optional "commuterbenefits" row. A tap either opens
 * AddPaymentCardActivity for a result or starts a PayPal vault flow. For PayPal, the connectivity
 * observer asks the view model for a client token, and the token observer builds the
 * BraintreeClient and PayPalClient. onResume then hands the browser-switch result to the
 * PayPalClient, whose nonce the view model sends to the server; a successful send finishes the
 * activity with result 108.
 */
package co.tallato.addPaymentMethods

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import org.octa.tallato.R
import co.tallato.CustomerMobileApp
import co.tallato.add_payment_card.AddPaymentCardActivity
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.widgets.LinearRecyclerView
import co.tallato.widgets.emptystateview.EmptyStateLayout
import co.tallato.widgets.util.ConnectivityLiveData
import co.tallato.widgets.util.connectionErrorDialog
import co.tallato.widgets.util.isOnline
import com.braintreepayments.api.BraintreeClient
import com.braintreepayments.api.PayPalClient
import com.braintreepayments.api.PayPalVaultRequest
import com.braintreepayments.api.PaymentMethodNonce
import com.braintreepayments.api.UserCanceledException
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AddPaymentMethodsFragment : BaseMvvmFragment() {

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    /**
     * Set after the PayPal web flow is launched and cleared once a matching browser-switch result
     * is handled. A failed result shows an error dialog only while this is true, so a switch
     * result with no pending launch shows nothing.
     */
    private var awaitingPayPalResult = false
    /**
     * Null until the view model delivers a PayPal client token. Being non-null stops the
     * connectivity observer from requesting another token and lets onResume check for
     * browser-switch results.
     */
    private var braintreeClient: BraintreeClient? = null
    private var payPalClient: PayPalClient? = null
    private lateinit var addPaymentMethodsAdapter: AddPaymentMethodsAdapter
    private lateinit var addPaymentMethodsViewModel: AddPaymentMethodsViewModel
    private lateinit var connectivityLiveData: ConnectivityLiveData
    /**
     * Null when the activity has no "accepted_payments" extra; then no rows are listed and no
     * PayPal token is requested. onClick also appends to this list.
     */
    private var acceptedPaymentMethods: ArrayList<String>? = null

    private var emptyStateLayout: EmptyStateLayout? = null

    /**
     * Handles the result of AddPaymentCardActivity, started from onClick with request code 102.
     * Result 700 is passed on to this activity's caller with an empty Intent before finishing, 800
     * just finishes, and any other code leaves the screen open.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 102) {
            when (resultCode) {
                700 -> {
                    activity?.setResult(
                        700,
                        Intent()
                    )
                    activity?.finish()
                }
                800 -> {
                    activity?.finish()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeping the instance across configuration changes preserves fields such as the Braintree
        // clients and awaitingPayPalResult through a rotation.
        setRetainInstance(true)
        val model: AddPaymentMethodsViewModel = ViewModelProvider(
            this,
            AddPaymentMethodsFragmentOnCreateViewModelFactory(AddPaymentMethodsViewModel::class.java)
        ).get(AddPaymentMethodsViewModel::class.java)
        addPaymentMethodsViewModel = model

        val acceptedPaymentTypesIntentExtra =
            activity?.intent?.getStringArrayListExtra("accepted_payments")
        acceptedPaymentMethods = acceptedPaymentTypesIntentExtra
        val connectivityManager =
            activity?.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityLiveData = ConnectivityLiveData(connectivityManager)

        // The token is requested only when online, when no BraintreeClient exists yet and when
        // PayPal is accepted. A later reconnect can therefore retry a token fetch that has not yet
        // produced a client, while changes after a client exists do nothing. The token observer in
        // onViewCreated clears the loading state shown here.
        connectivityLiveData.observe(this) { isConnected ->
            if (acceptedPaymentMethods != null) {
                if (isConnected && braintreeClient == null) {
                    if (hasPayPal(acceptedPaymentMethods!!)) {

                        addPaymentMethodsViewModel.getPayPalTokenLiveData()

                        emptyStateLayout?.showLoading(
                            R.drawable.box_material,
                            getString(R.string.loading)
                        )
                    }
                }
            }
        }
    }

    /**
     * Matching ignores case, so "PayPal" or "PAYPAL" return true; an empty list returns false.
     */
    private fun hasPayPal(paymentTypes: ArrayList<String>): Boolean {
        paymentTypes.forEach {
            if (it.lowercase(Locale.getDefault())
                    .equals("paypal", true)
            ) {
                return true
            }
        }
        return false
    }

    /**
     *This method is triggered when the fragment resumes from a suspended state. It could be from rotation of the screen, return from PayPal webflow
     */
    override fun onResume() {
        super.onResume()
        if (braintreeClient != null) {
            initializePaypalBrowserSwitchRequest()
        }
    }

    /**
     * Asks the BraintreeClient for a pending browser-switch result; only one carrying the PayPal
     * request code reaches the PayPalClient, which yields either a nonce or an error. A user
     * cancel shows no dialog. The content view is restored even when there is no client or no
     * pending result, clearing the loading state set before the web flow.
     */
    private fun initializePaypalBrowserSwitchRequest() {
        braintreeClient?.let { braintreeClient ->
            val browserSwitchResult = braintreeClient.deliverBrowserSwitchResult(requireActivity())
            // 13591 is the request code of the PayPal browser switch
            if (browserSwitchResult != null && browserSwitchResult.requestCode == 13591) {
                payPalClient?.onBrowserSwitchResult(browserSwitchResult) { paymentMethodNonce, error ->
                    if (paymentMethodNonce != null) {
                        onPaymentMethodNonceCreated(paymentMethodNonce)
                    } else if (awaitingPayPalResult && error !is UserCanceledException) {
                        showDefaultErrorDialog(
                            getString(R.string.popup_error),
                            getString(co.tallato.sdk.R.string.something_went_wrong)
                        )
                    }
                }
                awaitingPayPalResult = false
            }
        }
        emptyStateLayout?.showContent()
    }

    /**
     * The server's answer arrives through getSentNonceToServerResult, observed in onViewCreated,
     * not as a return value here.
     */
    private fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce) {
        emptyStateLayout?.showLoading(
            R.drawable.ic_payment_card_filled,
            R.string.payment_adding_payment_method
        )
        val nonce = paymentMethodNonce.string
        addPaymentMethodsViewModel.sendPayPalNonceToServer(nonce)
    }


    /**
     * A set collapses duplicates and keeps insertion order: ["Visa", "MasterCard", "PayPal"]
     * lowercases to visa, mastercard, paypal and yields ["card", "paypal"]. Unrecognised types are
     * dropped. A null list leaves the adapter untouched.
     */
    private fun showSupportedPayments(paymentTypes: ArrayList<String>?) {
        val addPaymentCardViewList = mutableSetOf<String>()
        paymentTypes?.let {
            for (payment in it) {
                val paymentMethod = payment.lowercase(Locale.getDefault())
                if (isPaymentMethodCardType(paymentMethod)) {
                    addPaymentCardViewList.add("card")
                }else if(paymentMethod == "paypal"){
                    addPaymentCardViewList.add(paymentMethod)
                }
            }
            // This row is added whenever the configuration allows it, even if the accepted list
            // does not name it.
            if (confHelper.isCommuterBenefitsFundsAllowed()) {
                addPaymentCardViewList.add("commuterbenefits")
            }
            addPaymentMethodsAdapter.submitList(addPaymentCardViewList.toMutableList())
            addPaymentMethodsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Expects lowercased input and exact names without spaces, so "american express" does not
     * match.
     */
    private fun isPaymentMethodCardType(paymentMethod: String): Boolean {
        return paymentMethod == "americanexpress"
                || paymentMethod == "cirrusdebit"
                || paymentMethod == "dinersclub"
                || paymentMethod == "discover"
                || paymentMethod == "jcb"
                || paymentMethod == "mastercard"
                || paymentMethod == "solodebit"
                || paymentMethod == "unionpay"
                || paymentMethod == "visa"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_add_payment_methods, container, false)

        emptyStateLayout = view.findViewById(R.id.emptyStateLayout1)
        return view
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The adapter must exist before showSupportedPayments submits the list to it.
        addPaymentMethodsAdapter = AddPaymentMethodsAdapter(this::onClick)
        val recyclerViewPaymentMethods: LinearRecyclerView =
            requireView().findViewById(co.tallato.R.id.recyclerViewPaymentMethods)
        recyclerViewPaymentMethods.adapter = addPaymentMethodsAdapter
        showSupportedPayments(acceptedPaymentMethods)

        // The observers are registered only when the list holds the exact lowercase string
        // "paypal".
        if (acceptedPaymentMethods?.contains("paypal") == true) {

            // A null token is ignored. Right after building the clients, the fragment checks for a
            // pending browser-switch result and restores the content view.
            addPaymentMethodsViewModel.payPalClientToken.observe(viewLifecycleOwner) { token ->
                if(token != null ) {
                    context?.let {
                        val braintreeClient = BraintreeClient(it, token)
                        payPalClient = PayPalClient(braintreeClient)
                        this.braintreeClient = braintreeClient
                        initializePaypalBrowserSwitchRequest()
                        emptyStateLayout?.showContent()
                    }
                }
            }
            // On success the fragment logs the addition, clears the loading state, returns 108 to
            // the caller and finishes. On failure it only logs the failure.
            addPaymentMethodsViewModel.getSentNonceToServerResult().observe(viewLifecycleOwner, { result:Boolean ->
                if (result){
                    analyticsPlatformAdapter.paymentMethodAdded(
                        "paypal",
                        "",
                        "success",
                        ""
                    )
                    emptyStateLayout?.showContent()
                    activity?.setResult(
                        108,
                        Intent()
                    )
                    activity?.finish()
                } else {
                    analyticsPlatformAdapter.paymentMethodAdded(
                        "paypal",
                        "",
                        "failure",
                        ""
                    )
                }
            })
        }
    }

    /**
     * Fills analyticsPlatformAdapter from the app component; the nonce-result observer reads that
     * field.
     */
    override fun onInject() {
        CustomerMobileApp.getAppComponent().inject(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The keys match the strings produced by showSupportedPayments.
     */
    private fun onClick(paymentType: String) {
        when (paymentType) {
            "paypal" -> {
                val isOnline = context?.isOnline()
                if (isOnline!!) {
                    // Loading is shown on the main thread first. awaitingPayPalResult is set only
                    // after launchPaypalWebview returns.
                    CoroutineScope(Dispatchers.Main).launch {
                        emptyStateLayout?.showLoading(
                            R.drawable.box_material,
                            getString(R.string.loading)
                        )
                        launchPaypalWebview()
                        awaitingPayPalResult = true
                    }
                } else {
                    context?.let { it.connectionErrorDialog() }
                }
            }
            "card",
            "commuterbenefits" -> {
                // Appending before the list is passed on lets AddPaymentCardActivity see commuter
                // benefits as accepted. The addition stays in this fragment's list afterwards.
                if(paymentType == "commuterbenefits"){
                    acceptedPaymentMethods?.add("commuterbenefits")
                }
                val addPaymentCardIntent = Intent(activity, AddPaymentCardActivity::class.java)
                addPaymentCardIntent.putStringArrayListExtra(
                    "accepted_payments",
                    acceptedPaymentMethods
                )
                // Passes on this activity's "shopping_cart_intent" flag, defaulting to false.
                addPaymentCardIntent.putExtra(
                    "shopping_cart_intent",
                    activity!!.intent.getBooleanExtra(
                        "shopping_cart_intent",
                        false
                    )
                )
                startActivityForResult(
                    addPaymentCardIntent,
                    102
                )
            }
        }
    }

    /**
     * Starts the PayPal vault tokenize flow, which leaves the app; its outcome returns later
     * through onResume. This callback only receives an error from starting the flow. The error
     * dialog and content restore are posted to the main thread.
     */
    private suspend fun launchPaypalWebview() {
        withContext(Dispatchers.IO) {
            val paypalRequest = PayPalVaultRequest()
            payPalClient?.tokenizePayPalAccount(requireActivity(), paypalRequest) { error ->
                error?.let {
                    CoroutineScope(Dispatchers.Main).launch {
                        showDefaultErrorDialog(
                            getString(R.string.popup_error),
                            getString(co.tallato.sdk.R.string.something_went_wrong)
                        )
                        emptyStateLayout?.showContent()
                    }
                }
            }
        }
    }
}
