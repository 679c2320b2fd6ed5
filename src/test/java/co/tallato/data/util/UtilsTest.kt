/*
 * Checks that the hex helpers round-trip bytes as uppercase hex and join arrays in argument order,
 * and that a server timestamp is accepted only within five minutes of the device clock.
 */
package co.tallato.data.util

import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

class UtilsTest {

    @Test
    fun hexConversionsRoundTripTheApduBytes() {
        // 0xFF is outside Byte's range and needs toByte(). Like -1, it prints back as FF, so the
        // output uses two uppercase digits per byte.
        assertArrayEquals(byteArrayOf(0x0A, 0xFF.toByte()), Utils.hexStringToByteArray("0AFF"))
        assertEquals("9000", Utils.toHex(Utils.hexStringToByteArray("9000")))
        assertEquals("00A4FF", Utils.toHex(byteArrayOf(0, 0xA4.toByte(), -1)))
        assertArrayEquals(byteArrayOf(1, 2, 3, 4), Utils.concatArrays(byteArrayOf(1, 2), byteArrayOf(3), byteArrayOf(4)))
    }

    @Test
    fun serverTimeMustBeWithinFiveMinutesOfTheDevice() {
        // The format writes UTC timestamps with milliseconds. One minute old passes, ten minutes
        // old fails, and an unparseable string returns false instead of throwing.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        val now = System.currentTimeMillis()
        assertTrue(Utils.isServerTimeWithin5MinuteRange(format.format(Date(now - 60_000))))
        assertFalse(Utils.isServerTimeWithin5MinuteRange(format.format(Date(now - 10 * 60_000))))
        assertFalse(Utils.isServerTimeWithin5MinuteRange("yesterday"))
        assertNull(Utils.convertToCalendarFormServer("null"))
    }
}
