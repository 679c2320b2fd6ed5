/*
 * Keeps the cart's entity list in SharedPreferences through the CartItemPreference delegate and
 * mirrors it into LiveData: a change to the cart key fires the listener, which re-reads cartItems
 * and pushes the result to observers.
 */
package co.tallato.data.cart.local

import android.content.SharedPreferences
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import co.tallato.domain.model.common.Response
import co.tallato.sdk.model.product_search.entity.EntityResult
import com.google.gson.Gson

class CartItemsLocalEntityStoreImpl(
  sharedPreferences: SharedPreferences,
  gson: Gson
) : CartItemsLocalEntityStore {

  companion object {
    const val KEY_CART_ITEM_LIST = "entity_result_list"
  }

  // The change listener is registered on first access of the preferences
  private val prefs: Lazy<SharedPreferences> = lazy {
    sharedPreferences.apply { registerOnSharedPreferenceChangeListener(changeListener) }
  }

  private val observableCartItems = MutableLiveData<List<EntityResult>>()

  /**
   * Kept as a field because SharedPreferences holds listeners weakly; declared before cartItems so
   * it already exists if the lazy prefs are first read while the delegate is built.
   */
  internal val changeListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
    if (key == KEY_CART_ITEM_LIST) {
      observableCartItems.value = cartItems
    }
  }

  var cartItems by CartItemPreference(prefs, KEY_CART_ITEM_LIST, gson, observableCartItems)

  override fun getObservableCartItem(): LiveData<List<EntityResult>> = observableCartItems

  /**
   * Always reports success with data true; the write itself goes through the delegate.
   */
  override suspend fun updateCartItems(cartItems: List<EntityResult>): Response<Boolean> {
    this.cartItems = cartItems
    return Response(
      data = true
    )
  }

  override suspend fun getCartItems(): Response<List<EntityResult>> {
    return Response(data = cartItems)
  }
}
