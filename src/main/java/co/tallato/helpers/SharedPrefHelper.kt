/*
 * Keeps the chosen agency's uuid and name as two strings in the app's default shared preferences;
 * the getters read the stored value on each access, and the setter writes both keys together.
 */
package co.tallato.helpers

import android.content.Context
import android.preference.PreferenceManager

import javax.inject.Inject

/**
 * The agency the rider picked (in a multi-agency organization), kept across launches.
 */
class SharedPrefHelper @Inject constructor(context: Context) {

    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)

    val selectedAgencyUUID: String?
        get() = preferences.getString(KEY_SELECTED_AGENCY_UUID, null)

    val selectedAgencyName: String?
        get() = preferences.getString(KEY_SELECTED_AGENCY_NAME, null)

    /**
     * Both keys go into one edit and one apply, so they are written as a pair in the background; a
     * null argument removes that key, and its getter then returns null.
     */
    fun setSelectedAgencyData(agencyUuid: String?, agencyName: String?) {
        preferences.edit()
            .putString(KEY_SELECTED_AGENCY_UUID, agencyUuid)
            .putString(KEY_SELECTED_AGENCY_NAME, agencyName)
            .apply()
    }

    private companion object {
        const val KEY_SELECTED_AGENCY_UUID = "selected_agency_uuid"
        const val KEY_SELECTED_AGENCY_NAME = "selected_agency_name"
    }
}
