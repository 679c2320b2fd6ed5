package co.tallato.sdk.data.identifiers

import android.content.Context
import java.util.UUID
import javax.inject.Inject

/**
 * Identifiers of this installation, kept on the device: "aii" is made at its first start; sign-in
 * and sign-up send it to the server, and its cards' QR codes are sealed under it.
 */
class IdentifiersRepository @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("identifiers", Context.MODE_PRIVATE)

    init {
        if (getAttribute("aii") == null) preferences.edit().putString("aii", UUID.randomUUID().toString()).apply()
    }

    fun getAttribute(name: String): String? = preferences.getString(name, null)
}
