/*
 * Offers the cart as LiveData to observe and through suspend calls that read or replace the whole
 * list, each wrapped in a Response.
 */
package co.tallato.data.cart.local

import androidx.lifecycle.LiveData
import co.tallato.domain.model.common.Response
import co.tallato.sdk.model.product_search.entity.EntityResult

/** The rider's cart, kept on the device. */
interface CartItemsLocalEntityStore {
    fun getObservableCartItem(): LiveData<List<EntityResult>>
    suspend fun updateCartItems(cartItems: List<EntityResult>): Response<Boolean>
    suspend fun getCartItems(): Response<List<EntityResult>>
}
