package co.tallato.buy_tickets

import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import co.tallato.buy_tickets.view_holders.BaseProductViewHolder
import co.tallato.buy_tickets.view_holders.CartProductViewHolder
import co.tallato.buy_tickets.view_holders.StoreProductViewHolder
import co.tallato.data.cart.local.CartItemsLocalEntityStoreImpl
import co.tallato.databinding.CardViewProductsBinding
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.product_search.entity.EntityResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.octa.tallato.R

/**
 * Product cards: the store's (with a view model) or the cart's lines (without one). The list given
 * is kept as it is, so the cart's removals show once notified.
 */
class BuyTicketsAdapter(
    private val actions: BuyTicketActionsDelegate,
    private val viewModel: BuyTicketsViewModel?,
    private val confHelper: ConfHelper,
    private val sharedPreferences: SharedPreferences,
    private val fragment: Fragment,
    private val gson: Gson,
    private val hasFareMedium: Boolean
) : RecyclerView.Adapter<BaseProductViewHolder>() {

    private var products: List<EntityResult> = emptyList()
    private var productQtys: Array<String?> = emptyArray()
    private val quantityMap = HashMap<String, Int>()

    /**
     * The holders keep the quantities array they were made with: a longer list gets a new array
     * and a new view type, so that holders of the old one are not used again.
     */
    private var generation = 0

    fun updateProductList(products: List<EntityResult>) {
        this.products = products
        if (products.size > productQtys.size) {
            productQtys = arrayOfNulls(products.size)
            generation++
        }
        // every product starts at a quantity of 1
        productQtys.fill("1")
        // what the cart holds of each product
        quantityMap.clear()
        sharedPreferences.getString(CartItemsLocalEntityStoreImpl.KEY_CART_ITEM_LIST, null)?.let {
            gson.fromJson<List<EntityResult>>(it, object : TypeToken<List<EntityResult>>() {}.type)
        }.orEmpty().forEach { quantityMap[it.uuid] = (quantityMap[it.uuid] ?: 0) + it.quantity }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseProductViewHolder {
        val binding = DataBindingUtil.inflate<CardViewProductsBinding>(LayoutInflater.from(parent.context),
            R.layout.card_view_products, parent, false)
        return if (viewModel != null) StoreProductViewHolder(binding, confHelper, productQtys, quantityMap, viewModel, actions)
        else CartProductViewHolder(binding, confHelper, productQtys, quantityMap, actions)
    }

    override fun onBindViewHolder(holder: BaseProductViewHolder, position: Int) {
        if (viewModel == null) productQtys[position] = products[position].quantity.toString()
        holder.bind(products[position])
    }

    override fun getItemViewType(position: Int): Int = generation

    override fun getItemCount(): Int = products.size
}
