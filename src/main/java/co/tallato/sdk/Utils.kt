package co.tallato.sdk

import android.content.res.Resources
import co.tallato.sdk.Api.ApiUtility
import java.util.Date
import java.util.TimeZone

object Utils {

    /** Milliseconds from the device's clock to the server's (negative when the server is behind); 0 without a time. */
    @JvmStatic
    fun getTimeDifference(serverTime: String?): Int {
        val server = ApiUtility.getCalendarFromS(serverTime) ?: return 0
        return (server.timeInMillis - System.currentTimeMillis()).toInt()
    }

    @JvmStatic
    fun dpToPx(dp: Double): Int = (dp * Resources.getSystem().displayMetrics.density).toInt()

    /** The device's time zone as shown beside times, such as "PST" or "CEST". */
    @JvmStatic
    fun getLocalTimeZone(): String {
        val zone = TimeZone.getDefault()
        return zone.getDisplayName(zone.inDaylightTime(Date()), TimeZone.SHORT)
    }
}
