// Stand-in for the trip-planner library's push registration (the library is absent, and with it
// the server it registers with): the registration id is kept in the app's preferences.
package de.talnolor.notification.registration

import android.content.Context

class PushRegistrationHandler private constructor() {

    fun setRegistrationId(context: Context, registrationId: String) {
        prefs(context).edit().putString(KEY, registrationId).apply()
    }

    fun getRegistrationId(context: Context): String? = prefs(context).getString(KEY, null)

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    companion object {
        private const val PREFS = "push_registration"
        private const val KEY = "registration_id"
        private val instance = PushRegistrationHandler()

        @JvmStatic
        fun getInstance(): PushRegistrationHandler = instance
    }
}
