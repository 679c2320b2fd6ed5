/*
 * Runs the shopping cart screen. It loads the cart as a JSON list stored in SharedPreferences
 * under "entity_result_list", shows it in a RecyclerView through BuyTicketsAdapter, and keeps a
 * price total on screen. The public removeItem and updateItem methods write the whole list back
 * and refresh the total after each edit. Intent extras read in onCreate are passed on when
 * checkout opens the payment screen, and checkout is blocked once the summed ticket quantity goes
 * over the configured limit.
 */
package co.tallato.shopping_cart_new

import android.content.Intent
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import androidx.recyclerview.widget.LinearLayoutManager
import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.BaseMvvmFragment
import co.tallato.buy_tickets.BuyTicketActionsDelegate
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.buy_tickets.BuyTicketsAdapter
import co.tallato.sdk.model.product_search.entity.EntityResult
import co.tallato.shopping_cart.AcceptPaymentActivity
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlinx.android.synthetic.main.fragment_shopping_cart_new.*
import org.octa.tallato.R
import javax.inject.Inject

class NewShoppingCartActivityFragment : BaseMvvmFragment() {

    override fun onInject() {
        CustomerMobileApp.getComponent().inject(this)
    }

    /**
     * Replaced as a whole on each load with the Gson result. Positions in this list are the
     * adapter row positions that removeItem and updateItem receive.
     */
    private var itemsList: MutableList<EntityResult> = mutableListOf()
    private lateinit var buyTicketsAdapter: BuyTicketsAdapter

    /**
     * Null only when there is no host activity or intent. A missing extra gives false.
     */
    private var reload: Boolean? = null
    private var fareMediumId: String? = null
    private var promoCode: String? = null

    /**
     * Sums the quantities, not the entries. Two entries with quantities 2 and 3 give 5.
     */
    private val noOfTicketsInCart: Int
        get() {
            val quantityList = ArrayList<Int>()
            for (entityResult in itemsList) {
                quantityList.add(entityResult.quantity)
            }
            return quantityList.sum()
        }

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    @Inject
    lateinit var sharedPreferences: SharedPreferences

    @Inject
    lateinit var gson: Gson

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        reload = activity?.intent?.getBooleanExtra("reload", false)
        fareMediumId = activity?.intent?.getStringExtra("fareMediumId")
        promoCode = activity?.intent?.getStringExtra("code")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_shopping_cart_new, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before the load step, which calls updateProductList on it. The
        // announcement and total run after the load so they see the loaded list.
        setProductListAdapter()
        getProductEntityListFromSharedPrefs()
        makeAuditoryAnnouncement(view)
        updateTotalDetails()
        setUpBackgroundColors()

        if(confHelper.getUseWordingFare()) {
            buyTicketsEmptyCartButton.text = getString(R.string.shopping_cart_find_products_fare)
        } else {
            buyTicketsEmptyCartButton.text = getString(R.string.shopping_cart_find_products)
        }
        buyTicketsEmptyCartButton.setOnClickListener {
            analyticsPlatformAdapter.viewStoreSelected()
            startBuyTicketsActivity()
        }
        checkoutButton.setOnClickListener {
            startAcceptPaymentActivity()
        }
        // The screen-shown event is logged only when the launching intent carries a "Source"
        // extra.
        if (requireActivity().intent.hasExtra("Source"))
            analyticsPlatformAdapter.cartScreenDisplayed(requireActivity().intent.getStringExtra("Source"))
    }

    private fun getProductEntityListFromSharedPrefs() {
        // Null means no cart was ever saved. In that case the empty-cart view set up below stays
        // shown.
        val stringEntityList = sharedPreferences.getString("entity_result_list", null)
        // Starts the animation before the visibility changes below, so they animate over 200 ms on
        // API 23 and above.
        prepareTransition()
        // Shows the empty state first. It is hidden again only if a non-empty list is found.
        showEmptyCart()
        if (stringEntityList != null) {
            val listType = object : TypeToken<List<EntityResult?>?>() {}.type
            // For a List type, Gson builds an ArrayList, so the cast to a mutable list holds and
            // later removeAt calls work.
            itemsList = gson.fromJson(stringEntityList, listType) as MutableList<EntityResult>
            if (itemsList.isNotEmpty()) {
                shoppingCartEmptyLayout.visibility = View.GONE
                buyTicketsAdapter.updateProductList(itemsList)
                totalRelativeLayout.visibility = View.VISIBLE
            } else {
                // Reached when a list was saved but is empty, for example "[]" after the last item
                // was removed.
                emptyCartTextViews.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
                emptyCartTextViews.announceForAccessibility(
                    getString(
                        R.string.shopping_cart_is_empty
                    )
                )
            }
        }
    }

    private fun makeAuditoryAnnouncement(view: View) {
        view.announceForAccessibility(
            getString(if (confHelper.getUseWordingFare()) R.string.buy_tickets_button_name_fare else R.string.buy_tickets_button_name)
        )
        // Only the empty case sets this description, so a filled cart leaves the views' own
        // descriptions in place.
        if (itemsList.isEmpty()) {
            emptyCartTextViews.contentDescription =
                getString(R.string.shopping_cart_is_empty)
        }
    }

    private fun prepareTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            TransitionManager.beginDelayedTransition(
                rlShoppingCart, AutoTransition().setDuration(200)
            )
        }
    }

    private fun setProductListAdapter() {
        productListRecyclerView.setHasFixedSize(true)
        productListRecyclerView.layoutManager = LinearLayoutManager(activity?.applicationContext)

        // The fragment is passed as this to both the delegate and the adapter.
        val buyTicketActionsDelegate =
            BuyTicketActionsDelegate(null, this, analyticsPlatformAdapter)
        buyTicketsAdapter = BuyTicketsAdapter(
            buyTicketActionsDelegate,
            null,
            confHelper,
            sharedPreferences,
            this,
            gson,
            !TextUtils.isEmpty(fareMediumId)
        )

        productListRecyclerView.adapter = buyTicketsAdapter
        // The list itself takes focus before its rows do.
        productListRecyclerView.descendantFocusability =
            ViewGroup.FOCUS_BEFORE_DESCENDANTS
    }

    private fun setUpBackgroundColors() {
        shoppingCartEmptyLayout.backgroundTintList =
            ColorStateList.valueOf(confHelper.getBackgroundThemeBackgroundColor())
        emptyCartImageView.imageTintList =
            ColorStateList.valueOf(confHelper.getBackgroundThemeAccentColor())
        checkoutButton.backgroundTintList =
            ColorStateList.valueOf(confHelper.getAccentThemeBacgroundColor())
    }

    private fun showEmptyCart() {
        totalRelativeLayout.visibility = View.GONE
        shoppingCartEmptyLayout.visibility = View.VISIBLE
        shoppingCartEmptyLayout.importantForAccessibility =
            View.IMPORTANT_FOR_ACCESSIBILITY_YES
        emptyCartTextViews.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    }

    fun removeItem(position: Int) {
        val purchasedItem: EntityResult = itemsList[position]
        // Uses labelName when name is null or empty, so analytics always gets a title.
        val title = if (purchasedItem.name.isNullOrEmpty()) purchasedItem.labelName else purchasedItem.name
        analyticsPlatformAdapter.itemRemoved(title, purchasedItem.uuid, purchasedItem.quantity, confHelper.getConfigurationPurchaseOptionsCurrency(purchasedItem.salePrice))
        if (position > -1) {
            itemsList.removeAt(position)
            buyTicketsAdapter.notifyItemRemoved(position)
        }
        // Saves first, then recomputes the total, then switches to the empty view once the last
        // item is gone.
        updateShoppingCart()
        updateTotalDetails()

        if (itemsList.isEmpty()) {
            showEmptyCart()
        }
    }

    /**
     * Saves itemsList as it stands, so any change to the entry at this position must be made
     * before this call.
     */
    fun updateItem(adapterPosition: Int) {
        updateShoppingCart()
        updateTotalDetails()
        buyTicketsAdapter.notifyItemChanged(adapterPosition)
    }

    fun updateShoppingCart() {
        // The whole list is serialized again on every change. apply writes to disk in the
        // background and does not wait.
        sharedPreferences.edit().putString("entity_result_list", gson.toJson(itemsList)).apply()
    }

    private fun startAcceptPaymentActivity() {
        // The test is strictly greater than. With a limit of 10, a cart of 10 tickets goes on to
        // payment and 11 shows the dialog.
        if (noOfTicketsInCart > confHelper.getMaxCartItemCount()) {
            showShoppingCartFullErrorDialog()
            return
        }
        val acceptPaymentIntent = Intent(activity, AcceptPaymentActivity::class.java)
        // These values come from the intent read in onCreate, with promoCode possibly replaced by
        // setPromoCodeFromDeeplink. The fareMediumId and code extras are null when they were never
        // provided.
        acceptPaymentIntent.putExtra("reload", reload)
        acceptPaymentIntent.putExtra("origin", "shopping_cart")
        acceptPaymentIntent.putExtra("fareMediumId", fareMediumId)
        acceptPaymentIntent.putExtra("code", promoCode)
        startActivity(acceptPaymentIntent)
    }

    private fun showShoppingCartFullErrorDialog() {
        // The dialog needs an activity, so nothing is shown while the fragment is detached.
        val activity = activity ?: return
        MaterialDialog.Builder(activity)
            .title(R.string.buy_tickets_popup_order_limit_reached)
            .content(if(confHelper.getUseWordingFare()) R.string.buy_tickets_popup_order_limit_reached_msg_fare else R.string.buy_tickets_popup_order_limit_reached_msg)
            .positiveText(R.string.ok)
            .positiveColor(confHelper.getDataThemeAccentColor())
            .onPositive { dialog: MaterialDialog, _: DialogAction -> dialog.dismiss() }
            .show()
    }

    private fun startBuyTicketsActivity() {
        val buyTicketsIntent = Intent(activity, BuyTicketsActivity::class.java)
        // Clears the current task so the buy-tickets screen becomes its root. Pressing back does
        // not return to this cart.
        buyTicketsIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        buyTicketsIntent.putExtra("origin", "shopping_cart")
        // The extras are copied after "origin" is set, so an incoming "origin" extra overwrites
        // "shopping_cart".
        activity?.intent?.extras?.let { buyTicketsIntent.putExtras(it) }
        startActivity(buyTicketsIntent)
    }

    private fun updateTotalDetails() {
        // Integer sum of price times quantity. Entries priced 250 and 100 with quantities 3 and 2
        // give 750 + 200 = 950, which confHelper then formats with the currency symbol.
        var total = 0
        for (product in itemsList) {
            total += product.salePrice * product.quantity
        }
        totalValueTextView.text = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(total)
        // The spoken description joins the label and the formatted total with a newline and ends
        // with a space.
        totalRelativeLayout.contentDescription =
            getString(R.string.shopping_cart_total_amount_is_voonly) + "\n" + confHelper.getConfigurationPurchaseOptionsCurrencySymbol(
                total
            ) + " "
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Replaces the "code" extra read in onCreate. The new value is used the next time checkout
     * opens the payment screen.
     */
    fun setPromoCodeFromDeeplink(promoCode: String?){
        this.promoCode = promoCode
    }
}
