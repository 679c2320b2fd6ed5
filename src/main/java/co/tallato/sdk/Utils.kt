package co.tallato.sdk

import co.tallato.sdk.Api.ApiUtility

object Utils {

    /** Milliseconds from the device's clock to the server's (negative when the server is behind); 0 without a time. */
    @JvmStatic
    fun getTimeDifference(serverTime: String?): Int {
        val server = ApiUtility.getCalendarFromS(serverTime) ?: return 0
        return (server.timeInMillis - System.currentTimeMillis()).toInt()
    }
}
