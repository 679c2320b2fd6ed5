/*
 * Lists the store's products inside BuyTicketsActivity. The filter arguments, plus the activity's
 * product uuid, repurchase pass uuid and fare id, become the filters for
 * BuyTicketsViewModel.loadProducts. The view model's loading, products and error LiveData drive
 * the empty state layout and a BuyTicketsAdapter. The adapter and its action delegate are both
 * given this fragment, and the public methods here add to the cart, replace it, or open
 * AcceptPaymentActivity. Products load when the connection comes online with nothing loaded yet,
 * and on pull to refresh.
 */
package co.tallato.buy_tickets

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.LinearLayoutManager

import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.databinding.FragmentBuyTicketsBinding
import co.tallato.helpers.SharedPrefHelper
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.product_search.entity.EntityResult
import co.tallato.sdk.post_body.AppliedFilter
import co.tallato.shopping_cart.AcceptPaymentActivity

import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson

import javax.inject.Inject

import org.octa.tallato.R

/**
 * The store's products for the chosen filters (or the product, fare or pass to buy again that the
 * store was opened with): add to cart, or buy now.
 */
class BuyTicketFragment : BaseMvvmFragment() {

    companion object {
        /**
         * filterValues is the category label shown above the list. The applied filters are read
         * again on every loadProducts.
         */
        fun newInstance(appliedFilters: List<AppliedFilter>, filterValues: String) = BuyTicketFragment().apply {
            arguments = Bundle().apply {
                putParcelableArrayList("appliedFilters", ArrayList(appliedFilters))
                putString("filterValues", filterValues)
            }
        }
    }

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var gson: Gson

    lateinit var viewModel: BuyTicketsViewModel

    /** The fare medium the products are bought for, if the store was opened for one. */
    var fareMediaId: String? = null

    private lateinit var binding: FragmentBuyTicketsBinding
    private lateinit var adapter: BuyTicketsAdapter

    /** The products whose alert the rider has confirmed. */
    private val alertsShown = mutableSetOf<String?>()

    override fun onInject() {
        CustomerMobileApp.component.inject(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Taken from the hosting activity's intent, and passed on under the same "fareMediumId"
        // key to the payment screen.
        fareMediaId = activity?.intent?.getStringExtra("fareMediumId")
        viewModel = createViewModel { CustomerMobileApp.component.getBuyTicketsViewModel() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = FragmentBuyTicketsBinding.inflate(inflater, container!!, false)
        binding.setViewModel(viewModel)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val filterValues = arguments?.getString("filterValues")
        // The category bar is hidden when there is no label.
        binding.selectedCategoryLayout.visibility = if (filterValues.isNullOrEmpty()) View.GONE else View.VISIBLE
        binding.categoryNameTextView.text = filterValues

        // Only multi-agency organisations show the selected agency and a button that hands the
        // change to BuyTicketsActivity.
        if (confHelper.isMultiAgencyOrganisation) {
            binding.changeAgencyLayout.root.visibility = View.VISIBLE
            binding.changeAgencyLayout.agencyNameTextView.text = SharedPrefHelper(requireContext()).selectedAgencyName
            binding.changeAgencyLayout.changeAgencyButton.setOnClickListener {
                (activity as BuyTicketsActivity?)?.onChangeAgencySelected()
            }
        }

        // The final argument is true only when the store was opened for a fare medium.
        adapter = BuyTicketsAdapter(BuyTicketActionsDelegate(this, null, analyticsPlatformAdapter), viewModel,
            confHelper, sharedPreferences, this, gson, !fareMediaId.isNullOrEmpty())
        binding.productListRecyclerView.layoutManager = LinearLayoutManager(context)
        binding.productListRecyclerView.adapter = adapter
        binding.productListSwipeRefreshLayout.setOnRefreshListener { loadProducts() }

        // While loading, the full-screen loader appears unless pull to refresh already shows a
        // spinner. When loading ends, the spinner stops and the content shows.
        viewModel.loadingLiveData.observe(viewLifecycleOwner) { loading ->
            if (loading) {
                if (!binding.productListSwipeRefreshLayout.isRefreshing)
                    binding.emptyStateLayout.showLoading(R.drawable.box_material, R.string.loading)
            } else {
                binding.productListSwipeRefreshLayout.isRefreshing = false
                binding.emptyStateLayout.showContent()
            }
        }
        // An empty list replaces the content with the empty state; otherwise the adapter receives
        // the list.
        viewModel.productsLiveData.observe(viewLifecycleOwner) { products ->
            if (products.isEmpty()) {
                binding.emptyStateLayout.showEmpty(R.drawable.box_material, R.string.buy_tickets_no_products)
            } else {
                adapter.updateProductList(products)
            }
        }
        viewModel.errorLiveData.observe(viewLifecycleOwner) { handleError(it) }
    }

    /**
     * Loads only when nothing has arrived yet, so coming back online does not reload a list
     * already on screen.
     */
    override fun onOnline() {
        if (viewModel.productsLiveData.value == null) loadProducts()
    }

    override fun onOffline() {
        binding.emptyStateLayout.showError(R.drawable.error_material, R.string.network_connectivity_error,
            R.string.network_connectivity_error_message)
    }

    /** The chosen filters, and the product, fare or pass to buy again that the store was opened with. */
    private fun loadProducts() {
        // A mutable copy, so the extra filters below are not added to the arguments' list.
        val filters = arguments?.getParcelableArrayList<AppliedFilter>("appliedFilters").orEmpty().toMutableList()
        // The cast requires the host to be a BuyTicketsActivity.
        val buyTicketsActivity = activity as BuyTicketsActivity
        (buyTicketsActivity.productUUID ?: buyTicketsActivity.productUUIDOfRepurchasePass)?.let {
            filters.add(AppliedFilter("product_uuid", it))
        }
        buyTicketsActivity.fareId?.let { filters.add(AppliedFilter("gtfs_fare_id", it)) }
        viewModel.loadProducts(filters, fareMediaId)
    }

    fun showShoppingCartFullErrorDialog() {
        MaterialDialog.Builder(requireContext())
            .title(R.string.buy_tickets_popup_order_limit_reached)
            .content(if (confHelper.useWordingFare) R.string.buy_tickets_popup_order_limit_reached_msg_fare else R.string.buy_tickets_popup_order_limit_reached_msg)
            .positiveText(R.string.ok)
            .positiveColor(confHelper.dataThemeAccentColor)
            .show()
    }

    /** Whether the rider has already confirmed this product's alert. */
    fun alertAlreadyShowed(entityResult: EntityResult): Boolean = alertsShown.contains(entityResult.uuid)

    /**
     * A null content becomes an empty string.
     */
    fun showDialog(title: String, content: String?, positiveText: String, negativeText: String, onPositiveFunction: () -> Unit) =
        showDialog(title, content ?: "", positiveText, negativeText, positiveAction = onPositiveFunction)

    /** Goes on with a product the rider confirmed: into the cart (from its card), else to payment. */
    fun addToCartOrGoToPayment(entityResult: EntityResult, view: View, cardView: CardView?, paymentMethod: PaymentMethod?) {
        // Recorded before going on, so alertAlreadyShowed is true for this uuid from now on.
        alertsShown.add(entityResult.uuid)
        // A card view means the action came from a product card: the product goes into the cart
        // with the animation. Without one, the product is handed to replaceCart and payment opens
        // with origin "express_checkout".
        if (cardView != null) {
            updateShoppingCart(entityResult, cardView, true)
        } else {
            emptyProductSharedPrefsAndAddNewProducts(entityResult)
            goToPaymentScreen(paymentMethod, "express_checkout")
        }
    }

    fun updateShoppingCart(entityResult: EntityResult, cardView: CardView?, animate: Boolean) {
        viewModel.addToCart(entityResult)
        // The adapter is refreshed from the current product list, so the card reflects the product
        // added to the cart.
        adapter.updateProductList(viewModel.productsLiveData.value.orEmpty())
        if (animate) startAddToCartAnimation(cardView)
        cardView?.announceForAccessibility(String.format(getString(R.string.buy_tickets_add_to_cart_button_tap_vo),
            entityResult.quantity, entityResult.name))
    }

    fun startAddToCartAnimation(cardView: CardView?) {
        // Shrinks the card to 95% and then restores it to full size.
        cardView?.animate()?.scaleX(0.95f)?.scaleY(0.95f)?.withEndAction {
            cardView.animate().scaleX(1f).scaleY(1f)
        }
    }

    fun emptyProductSharedPrefsAndAddNewProducts(entityResult: EntityResult) = viewModel.replaceCart(entityResult)

    /** Pays for the cart (just this product, on express checkout) on the payment screen. */
    fun goToPaymentScreen(paymentMethod: PaymentMethod?, origin: String) {
        // The payment method may be null; it is passed as given.
        startActivity(Intent(activity, AcceptPaymentActivity::class.java)
            .putExtra("origin", origin)
            .putExtra("fareMediumId", fareMediaId)
            .putExtra("payment_method", paymentMethod))
    }

    fun updateLicenseNumber(license: String) {
        viewModel.licenseNumber = license
    }
}
