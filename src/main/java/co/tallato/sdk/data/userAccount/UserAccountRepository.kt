package co.tallato.sdk.data.userAccount

import android.content.Context
import java.util.Calendar
import javax.inject.Inject

/**
 * What the device keeps about the account's use: when the user last signed in or signed up.
 */
class UserAccountRepository @Inject constructor(context: Context) {
    private val preferences = context.getSharedPreferences("user_account", Context.MODE_PRIVATE)

    fun insertOrUpdateLastAccessTime(time: Calendar) {
        preferences.edit().putLong("last_access_time", time.timeInMillis).apply()
    }
}
