/*
 * Checkout runs in a fixed order. onCreate reads the activity's extras and the cart saved in
 * SharedPreferences. onViewCreated draws the items and a provisional total, then fetches the
 * default payment method and creates the order. pay() sends that order through the use case that
 * matches the payment method's type. The order, payment method and reload wallet are fields shared
 * by these callbacks; every order or payment request goes through subscriber(), and onPaid ends
 * the flow with the InComm store flow, a handed-back reload, or the success layout.
 */
package co.tallato.shopping_cart

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.doAfterTextChanged
import androidx.lifecycle.lifecycleScope

import co.tallato.CustomerMobileApp
import co.tallato.base.BaseMvvmFragment
import co.tallato.domain.interactor.payments.GetPaymentMethodsUseCase
import co.tallato.domain.interactor.payments.GetPaymentMethodsUseCaseValue
import co.tallato.domain.interactor.payments.GetWalletLoadMoneyConfigUseCase
import co.tallato.domain.interactor.payments.GetWalletLoadMoneyConfigUseCaseValue
import co.tallato.domain.interactor.payments.IncommBarcodeDetailUseCase
import co.tallato.domain.interactor.product.order.ApplyPromoCodeUseCase
import co.tallato.domain.interactor.product.order.ApplyPromoCodeUseCaseValue
import co.tallato.domain.interactor.product.order.CreateOrderUseCase
import co.tallato.domain.interactor.product.order.CreateOrderUseCaseValue
import co.tallato.domain.interactor.product.order.MakePaymentUseCase
import co.tallato.domain.interactor.product.order.MakePaymentUseCaseValue
import co.tallato.domain.interactor.product.order.card.CardPurchaseUseCase
import co.tallato.domain.interactor.product.order.card.CardPurchaseUseCaseValue
import co.tallato.domain.model.common.BMError
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Result
import co.tallato.incomm.SelectRetailerActivity
import co.tallato.payment_methods.PaymentMethodsActivity
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.common.Order
import co.tallato.sdk.model.payment_methods.AbstractPaymentMethod
import co.tallato.sdk.model.payment_methods.BraintreePaypalPaymentMethod
import co.tallato.sdk.model.payment_methods.Card
import co.tallato.sdk.model.payment_methods.GooglePay
import co.tallato.sdk.model.payment_methods.Incomm
import co.tallato.sdk.model.payment_methods.PaymentMethods
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.sdk.model.product_search.entity.EntityResult
import co.tallato.sdk.post_body.PostOrderPayment
import co.tallato.use_tickets.UseTicketsActivity

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import javax.inject.Inject

import kotlinx.coroutines.launch

import org.octa.tallato.R

import rx.SingleSubscriber

/**
 * Pays for the cart: it lists the cart's products, creates their order on the server (applying
 * the promo code the cart was opened with), shows the order's total and the payment method (the
 * rider's default one unless the caller chose one), and pays. A paid order empties the cart and
 * shows the success state; its passes are then in My tickets.
 * Opened for a wallet (reloading_wallet, the load money screen's first tab), it loads a whole
 * amount typed in (up to what the wallet may still take) into the wallet instead, and hands the
 * screen back once paid.
 */
class AcceptPaymentFragment : BaseMvvmFragment() {

    /**
     * The injected fields are set by CustomerMobileApp.component in onInject; sharedPreferences
     * and gson hold the cart under CART_ITEMS, which onCreate reads and onPaid removes.
     */
    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var gson: Gson

    @Inject
    lateinit var getPaymentMethodsUseCase: GetPaymentMethodsUseCase

    @Inject
    lateinit var createOrderUseCase: CreateOrderUseCase

    @Inject
    lateinit var incommBarcodeDetailUseCase: IncommBarcodeDetailUseCase

    @Inject
    lateinit var applyPromoCodeUseCase: ApplyPromoCodeUseCase

    @Inject
    lateinit var makePaymentUseCase: MakePaymentUseCase

    @Inject
    lateinit var cardPurchaseUseCase: CardPurchaseUseCase

    @Inject
    lateinit var googlePayUtil: GooglePayUtil

    @Inject
    lateinit var getWalletLoadMoneyConfigUseCase: GetWalletLoadMoneyConfigUseCase

    /**
     * Stays empty for a wallet reload, because onCreate reads the saved cart only when
     * reloading_wallet is absent; an empty list also skips createOrder in onViewCreated.
     */
    private var cartItems: List<EntityResult> = emptyList()
    private var fareMediumId: String? = null
    private var promoCode: String? = null
    /**
     * Null until the server creates an order; pay() needs it, and typing a new reload amount sets
     * it back to null so that the next pay() creates an order for that amount.
     */
    private var order: Order? = null
    /**
     * Starts as the first entry of the caller's selected_card list; loadDefaultPaymentMethod fills
     * it only while it is still null, and a choice from the payment methods screen replaces it.
     */
    private var paymentMethod: PaymentMethod? = null
    private var reloadingWallet: Wallet? = null

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = requireActivity().intent
        fareMediumId = intent.getStringExtra("fareMediumId")
        promoCode = intent.getStringExtra("code")
        paymentMethod = intent.getParcelableArrayListExtra<PaymentMethod>(SELECTED_CARD)?.firstOrNull()
        reloadingWallet = intent.getParcelableExtra("reloading_wallet")
        if (reloadingWallet == null) sharedPreferences.getString(CART_ITEMS, null)?.let {
            cartItems = gson.fromJson(it, object : TypeToken<List<EntityResult>>() {}.type)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_accept_payment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val itemsLayout = view.findViewById<LinearLayout>(R.id.itemsLayout)
        for (item in cartItems) {
            itemsLayout.addView(TotalDetailsItemView(context = requireContext(), item = TotalDetails.Builder()
                .setTitle(if (item.name.isNullOrEmpty()) item.labelName else item.name)
                .setQuantity("${item.quantity}x")
                .setOriginDestination(null)
                .setTextColor(confHelper.collectionThemePrimaryTextColor)
                .build()))
        }
        // Provisional total from the saved prices, e.g. items at 250 × 1 and 250 × 3 give 1000,
        // until createOrder shows the server's total; for a reload the list is empty, so it shows
        // 0.
        showTotal(cartItems.sumOf { it.salePrice * it.quantity }, 0)
        view.findViewById<Button>(R.id.changePaymentMethodButton).setOnClickListener { choosePaymentMethod() }
        view.findViewById<Button>(R.id.payButton).setOnClickListener { pay() }
        // Done opens My tickets, clearing any activities above an existing UseTicketsActivity, and
        // finishes this screen.
        view.findViewById<Button>(R.id.doneButton).setOnClickListener {
            startActivity(Intent(requireContext(), UseTicketsActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
            requireActivity().finish()
        }
        showPaymentMethod()
        if (paymentMethod == null) loadDefaultPaymentMethod()
        if (cartItems.isNotEmpty()) createOrder()
        reloadingWallet?.let { showReload(view, it) }
    }

    /** The amount to load: a whole amount, up to what the wallet's load money configuration allows. */
    private fun showReload(view: View, wallet: Wallet) {
        val amount = view.findViewById<EditText>(R.id.reloadAmountEditText)
        amount.visibility = View.VISIBLE
        // Each edit drops the order made for the previous amount and shows the typed whole amount
        // in hundredths: "12" shows 1200, and text that is not a whole number shows 0.
        amount.doAfterTextChanged {
            order = null
            showTotal((it.toString().toIntOrNull() ?: 0) * 100, 0)
        }
        getWalletLoadMoneyConfigUseCase.singleExecute(GetWalletLoadMoneyConfigUseCaseValue(wallet.uuid, null),
            object : SingleSubscriber<Data>() {
                override fun onSuccess(config: Data) {
                    amount.hint = getString(R.string.reload_amount_hint,
                        confHelper.getConfigurationPurchaseOptionsCurrencySymbol(config.maxLoadAmount))
                    // maxLoadAmount is in the same hundredths as the totals, so dividing by 100
                    // gives whole units; e.g. 25000 gives bounds of 1 and 250.
                    amount.filters = arrayOf(AmountValidator(1, config.maxLoadAmount / 100))
                }

                override fun onError(error: Throwable) {
                    if (this@AcceptPaymentFragment.view != null) handleError(BMError.fromThrowable(error))
                }
            })
    }

    /** A reload's order, of the amount typed in for the wallet; then it is paid. */
    private fun createReloadOrder(wallet: Wallet) {
        // Text that is not a whole number makes pay() do nothing, and no progress is shown.
        val dollars = requireView().findViewById<EditText>(R.id.reloadAmountEditText).text.toString().toIntOrNull() ?: return
        showProgress(true)
        // An empty item list, null where the cart passes its fare medium, the wallet's uuid and
        // the amount in hundredths (20 typed gives 2000); once the order is created, pay() runs
        // again and now finds it.
        createOrderUseCase.singleExecute(CreateOrderUseCaseValue(emptyList(), null, wallet.uuid, dollars * 100), subscriber {
            order = it
            pay()
        })
    }

    /** The rider's default saved method, as the server has it. */
    private fun loadDefaultPaymentMethod() {
        getPaymentMethodsUseCase.singleExecute(GetPaymentMethodsUseCaseValue(confHelper.getOrganization()?.uuid),
            object : SingleSubscriber<PaymentMethods>() {
                override fun onSuccess(methods: PaymentMethods) {
                    // Cards, PayPal accounts and stored wallets are searched together, in that
                    // order, and the first one marked default wins; with none, the field stays
                    // null.
                    val all: List<AbstractPaymentMethod> =
                        methods.cards + methods.paypalList + (methods.storedWallets?.wallets ?: emptyList())
                    // A method chosen while this request ran is kept, and an answer that arrives
                    // after the view is gone is dropped.
                    if (paymentMethod == null && view != null) {
                        paymentMethod = all.firstOrNull { it.default == true }
                        showPaymentMethod()
                    }
                }

                override fun onError(error: Throwable) {
                    if (view != null) handleError(BMError.fromThrowable(error))
                }
            })
    }

    private fun createOrder() {
        showProgress(true)
        // Pay stays disabled while this request runs; a failure leaves order null, so later
        // presses of pay do nothing.
        createOrderUseCase.singleExecute(CreateOrderUseCaseValue(cartItems, fareMediumId), subscriber { created ->
            order = created
            showTotal(created.total, created.totalOrderDiscount)
            val code = promoCode
            if (!code.isNullOrEmpty()) {
                // subscriber() hides the progress before calling back, so it is shown again for
                // the promo request; the discounted order then replaces the first one, so pay()
                // charges the discounted total.
                showProgress(true)
                applyPromoCodeUseCase.singleExecute(ApplyPromoCodeUseCaseValue(created.uuid!!, code), subscriber { discounted ->
                    order = discounted
                    showTotal(discounted.total, discounted.totalOrderDiscount)
                })
            }
        })
    }

    private fun choosePaymentMethod() {
        val intent = Intent(requireContext(), PaymentMethodsActivity::class.java)
        intent.putExtra("shopping_cart_intent", true)
        intent.putExtra("organization_UUID", confHelper.getOrganization()?.uuid)
        intent.putExtra("split_payment", false)
        intent.putExtra("reloading_wallet", requireActivity().intent.getParcelableExtra<Wallet>("reloading_wallet") != null)
        paymentMethod?.let { intent.putParcelableArrayListExtra(SELECTED_CARD, arrayListOf(it)) }
        // Started from the activity, so the result reaches AcceptPaymentActivity.onActivityResult,
        // which passes it on to this fragment.
        requireActivity().startActivityForResult(intent, REQUEST_PAYMENT_METHOD)
    }

    /** The payment methods screen's choice (result 103 with selected_card). */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val selected = data?.getParcelableArrayListExtra<PaymentMethod>(SELECTED_CARD)?.firstOrNull()
        // A result counts only when its result code is 103 and it carries a selected_card entry;
        // anything else leaves the method unchanged.
        if (resultCode == REQUEST_PAYMENT_METHOD && selected != null) {
            paymentMethod = selected
            showPaymentMethod()
        }
    }

    private fun pay() {
        // For a reload that has no order yet, the order is created first and pay() resumes from
        // createReloadOrder's callback; returning its Unit ends this call.
        reloadingWallet?.let { if (order == null) return createReloadOrder(it) }
        val order = order ?: return
        val orderUuid = order.uuid ?: return
        when (val method = paymentMethod) {
            // With no method, the chooser opens instead of paying; the rider presses pay again
            // after choosing.
            null -> choosePaymentMethod()
            is Card -> {
                showProgress(true)
                // Cards use their own purchase use case; the other types share makePayment with a
                // PostOrderPayment naming the method, where wallets add their uuid and PayPal its
                // token.
                cardPurchaseUseCase.singleExecute(CardPurchaseUseCaseValue(orderUuid, method), subscriber(::onPaid))
            }
            is Wallet -> makePayment(orderUuid, PostOrderPayment("wallet", method.uuid))
            is BraintreePaypalPaymentMethod -> makePayment(orderUuid, PostOrderPayment("paypal", method.token))
            is Incomm -> makePayment(orderUuid, PostOrderPayment("incomm"))
            is GooglePay -> {
                // The payment client is made before its readiness task is read; only a task that
                // succeeds with true leads to payment, and anything else shows the not-ready
                // dialog.
                googlePayUtil.makePaymentClient(requireContext())
                googlePayUtil.googlePayReadyTask.addOnCompleteListener { task ->
                    if (task.isSuccessful && task.result == true) {
                        makePayment(orderUuid, PostOrderPayment("googlepay"))
                    } else {
                        showDefaultErrorDialog(errorMsg = getString(R.string.checkout_google_pay_not_ready))
                    }
                }
            }
        }
    }

    private fun makePayment(orderUuid: String, payment: PostOrderPayment) {
        showProgress(true)
        makePaymentUseCase.singleExecute(MakePaymentUseCaseValue(orderUuid, payment), subscriber(::onPaid))
    }

    /**
     * The cart is bought: it is emptied. A paid order shows the success state (a paid reload hands
     * the screen back); an InComm order waits for cash, so the rider picks a store to pay at, with
     * the order's barcode that the store scans.
     */
    private fun onPaid(paid: Order) {
        // The cart is cleared before the status is checked, so a pending InComm order also leaves
        // the cart empty; a reload never touches it.
        if (reloadingWallet == null) sharedPreferences.edit().remove(CART_ITEMS).apply()
        // A PAYMENTS_PENDING order fetches its barcode by uuid inside lifecycleScope; a failed
        // fetch shows the first error and keeps this screen, and a successful one hands the
        // barcode, total, uuid and reload flag to SelectRetailerActivity and closes this screen.
        if (paid.paymentStatus == "PAYMENTS_PENDING") {
            showProgress(true)
            lifecycleScope.launch {
                val barcode = incommBarcodeDetailUseCase(paid.uuid!!)
                showProgress(false)
                if (barcode is Result.Failure) return@launch handleError(barcode.bmError.first())
                startActivity(Intent(requireContext(), SelectRetailerActivity::class.java)
                    .putExtra("INCOMM_BARCODE_DETAIL", (barcode as Result.Success).data)
                    .putExtra("ORDER_INCOMM_AMOUNT", paid.total)
                    .putExtra("INTENT_INCOMM_ORDER_UUID", paid.uuid)
                    .putExtra("INCOMM_WALLET_LOAD", reloadingWallet != null))
                requireActivity().finish()
            }
            return
        }
        // A paid reload returns RESULT_OK to the caller instead of showing the success layout.
        if (reloadingWallet != null) {
            requireActivity().setResult(Activity.RESULT_OK)
            requireActivity().finish()
            return
        }
        requireView().findViewById<View>(R.id.checkoutLayout).visibility = View.GONE
        requireView().findViewById<View>(R.id.successLayout).visibility = View.VISIBLE
    }

    private fun showTotal(total: Int, discount: Int) {
        val view = view ?: return
        view.findViewById<TextView>(R.id.totalValueTextView).text = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(total)
        // The discount row shows only for a positive discount; its text, "-" followed by the
        // formatted amount, is set even when the row is hidden.
        view.findViewById<View>(R.id.discountLayout).visibility = if (discount > 0) View.VISIBLE else View.GONE
        view.findViewById<TextView>(R.id.discountValueTextView).text =
            "-" + confHelper.getConfigurationPurchaseOptionsCurrencySymbol(discount)
    }

    private fun showPaymentMethod() {
        requireView().findViewById<TextView>(R.id.paymentMethodTextView).text = when (val method = paymentMethod) {
            is Card -> getString(R.string.checkout_card_format, method.typeName, method.lastFour)
            is Wallet -> getString(R.string.checkout_wallet_format, method.nickName,
                confHelper.getConfigurationPurchaseOptionsCurrencySymbol(method.availableAmount))
            is BraintreePaypalPaymentMethod -> method.email
            is GooglePay -> getString(R.string.checkout_google_pay)
            is Incomm -> getString(R.string.checkout_pay_cash_at_store)
            else -> getString(R.string.checkout_no_payment_method)
        }
    }

    private fun showProgress(show: Boolean) {
        // Both views are reached through view?., so this does nothing once the view is gone; while
        // progress shows, the pay button is off.
        view?.findViewById<View>(R.id.progressBar)?.visibility = if (show) View.VISIBLE else View.GONE
        view?.findViewById<View>(R.id.payButton)?.isEnabled = !show
    }

    /** Hides the progress, then passes the order on, or shows the error. */
    private fun subscriber(onSuccess: (Order) -> Unit) = object : SingleSubscriber<Order>() {
        // Progress is hidden even without a view, since showProgress allows for that; the callback
        // itself runs only while the fragment still has its view.
        override fun onSuccess(value: Order) {
            showProgress(false)
            if (view != null) onSuccess(value)
        }

        override fun onError(error: Throwable) {
            showProgress(false)
            if (view != null) handleError(BMError.fromThrowable(error))
        }
    }

    companion object {
        /** Where the cart keeps its products (a Gson list of EntityResult). */
        private const val CART_ITEMS = "entity_result_list"
        private const val SELECTED_CARD = "selected_card"
        /**
         * Used as the request code when the payment methods screen is started, and compared with
         * the result code in onActivityResult.
         */
        private const val REQUEST_PAYMENT_METHOD = 103

        @JvmStatic
        fun newInstance() = AcceptPaymentFragment()
    }
}
