package co.tallato.buy_tickets

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import co.tallato.base.BaseViewModel
import co.tallato.data.cart.local.CartItemsLocalEntityStore
import co.tallato.domain.model.common.BMError
import co.tallato.sdk.PostEntityFilter
import co.tallato.sdk.model.common.Data
import co.tallato.sdk.model.product_search.entity.EntityResult
import co.tallato.sdk.network_impl.BMNetwork
import co.tallato.sdk.network_impl.BaseNetworkRequestCallback
import co.tallato.sdk.post_body.AppliedFilter
import co.tallato.sdk.post_body.PostSearch
import co.tallato.sdk.post_body.Sort

import javax.inject.Inject

import kotlinx.coroutines.launch

/**
 * The store's products for the chosen filters (the server's product search, by list priority) and
 * the rider's cart, kept on the device.
 */
class BuyTicketsViewModel @Inject constructor(
    private val bmNetwork: BMNetwork,
    private val cartItemsLocalEntityStore: CartItemsLocalEntityStore
) : BaseViewModel() {

    /** The products found; empty when the search found none. */
    val productsLiveData = MutableLiveData<List<EntityResult>>()
    val loadingLiveData = MutableLiveData<Boolean>()

    /** What the cart holds. */
    var cartItems: List<EntityResult> = emptyList()
        private set

    /** Whether the organization takes Google Pay and the device can pay with it (not asked here). */
    var isGooglePayAccepted = false
    var isGooglePayReady = false

    /** The licence plate the rider typed on a parking product. */
    var licenseNumber: String? = null

    private var search: PostEntityFilter? = null

    init {
        viewModelScope.launch { cartItems = cartItemsLocalEntityStore.getCartItems().data.orEmpty() }
    }

    fun loadProducts(appliedFilters: List<AppliedFilter>, fareMediaId: String?) {
        loadingLiveData.value = true
        search?.unSubscribe()
        val postSearch = PostSearch("ENTITY", ArrayList(appliedFilters), listOf(Sort("list_priority", "asc")), fareMediaId)
        search = bmNetwork.postEntityFilter(postSearch, object : BaseNetworkRequestCallback() {
            override fun onNetworkRequestSuccessWithResponse(response: Any) {
                val data = response as Data
                // each product carries the filters it was found with
                data.entityResults?.forEach { it.setAppliedFilters(data.appliedFilters) }
                loadingLiveData.value = false
                productsLiveData.value = data.entityResults.orEmpty()
            }

            override fun <T> onNetworkRequestSuccessWithResponse(list: ArrayList<T>) = Unit

            override fun onNetworkRequestSuccessfullyCompleted() = Unit

            override fun onNetworkRequestSuccessWithUnexpectedError() = fail(BMError(0, null))

            override fun onNetworkRequestSuccessWithError(error: co.tallato.sdk.BMError) =
                fail(BMError(error.code, null))

            override fun onNetworkRequestSuccessWithDeviceTimeError() = fail(BMError(122, null))
        })
    }

    private fun fail(error: BMError) {
        loadingLiveData.value = false
        errorLiveData.value = error
    }

    /** Adds the product to the cart: to its line if the cart has it, else as a new line. */
    fun addToCart(entityResult: EntityResult) {
        val line = cartItems.firstOrNull { it.uuid == entityResult.uuid }
        if (line != null) {
            line.quantity = line.quantity + entityResult.quantity
            saveCart(cartItems)
        } else {
            saveCart(cartItems + entityResult)
        }
    }

    /** Empties the cart and puts the product in it alone. */
    fun replaceCart(entityResult: EntityResult) = saveCart(listOf(entityResult))

    /** Keeps the items and reads them back, so the cart holds copies of the products shown. */
    private fun saveCart(items: List<EntityResult>) {
        viewModelScope.launch {
            cartItemsLocalEntityStore.updateCartItems(items)
            cartItems = cartItemsLocalEntityStore.getCartItems().data.orEmpty()
        }
    }

    override fun onCleared() {
        super.onCleared()
        search?.unSubscribe()
    }
}
