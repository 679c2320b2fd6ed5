package co.tallato.ticket_storage

import android.content.SharedPreferences

import co.tallato.helpers.ConfHelper

import javax.inject.Inject

/**
 * Where the rider keeps new passes: on this device, or in the cloud (the default).
 */
class TicketStorageHelper @Inject constructor(private val sharedPreferences: SharedPreferences, confHelper: ConfHelper) {

    fun isSaveToDevice(): Boolean = sharedPreferences.getBoolean(KEY_SAVE_TO_DEVICE, false)

    companion object {
        const val KEY_SAVE_TO_DEVICE = "ticket_storage_save_to_device"
    }
}
