package co.tallato.sdk.data.identifiers

import android.content.Context
import javax.inject.Inject

/**
 * Identifiers the server gave this installation (such as "aii"), kept on the device.
 */
class IdentifiersRepository @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("identifiers", Context.MODE_PRIVATE)

    fun getAttribute(name: String): String? = preferences.getString(name, null)
}
