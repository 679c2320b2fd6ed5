package co.tallato.data.cart.local

import android.content.SharedPreferences
import androidx.lifecycle.MutableLiveData
import co.tallato.sdk.model.product_search.entity.EntityResult
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * The cart's items kept in preferences under [key] as a Gson list (empty when none is kept);
 * setting them also tells [observable].
 */
class CartItemPreference(
    private val preferences: Lazy<SharedPreferences>,
    private val key: String,
    private val gson: Gson,
    private val observable: MutableLiveData<List<EntityResult>>
) : ReadWriteProperty<Any?, List<EntityResult>> {

    override fun getValue(thisRef: Any?, property: KProperty<*>): List<EntityResult> =
        preferences.value.getString(key, null)
            ?.let { gson.fromJson<List<EntityResult>>(it, object : TypeToken<List<EntityResult>>() {}.type) }
            .orEmpty()

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: List<EntityResult>) {
        preferences.value.edit().putString(key, gson.toJson(value)).apply()
        observable.value = value
    }
}
