/*
 * Parses server timestamps and checks whether one lies within five minutes of the device clock. It
 * also joins byte arrays and converts between bytes and uppercase hexadecimal text.
 */
package co.tallato.data.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

object Utils {

    private val hexDigits = "0123456789ABCDEF"
    private val hexDigitChars = hexDigits.toCharArray()

    @JvmStatic
    fun isServerTimeWithin5MinuteRange(serverTime: String): Boolean {
        return try {
            val serverCalendar = convertToCalendarFormServer(serverTime)
            val beforeTime = Calendar.getInstance()
            beforeTime.add(Calendar.MINUTE, -5)
            val afterTime = Calendar.getInstance()
            afterTime.add(Calendar.MINUTE, +5)
            serverCalendar != null && serverCalendar.before(afterTime) && serverCalendar.after(beforeTime)
        } catch (e: ParseException) {
            false
        }

    }

    /**
     * Joins the arrays in order. For example, [1,2] with [3] and [4,5] gives a size of 5: `copyOf`
     * pads [1,2] with zeros, and the rest are then copied in at offsets 2 and 3.
     */
    fun concatArrays(first: ByteArray, vararg rest: ByteArray): ByteArray {
        var totalLength = first.size
        for (array in rest) {
            totalLength += array.size
        }
        val result = first.copyOf(totalLength)
        var offset = first.size
        for (array in rest) {
            System.arraycopy(array, 0, result, offset, array.size)
            offset += array.size
        }
        return result
    }

    @Throws(ParseException::class)
    fun convertToCalendarFormServer(value: String?): Calendar? {
        // The literal text "null" is treated the same as a missing value.
        if (value == null || value.toString() == "null" || value.toString() == "") {
            return null
        }
        val calendar = Calendar.getInstance()
        // The trailing Z is matched as a literal character. The UTC zone set on the next line is
        // what places the parsed time in UTC. Milliseconds are required for the text to parse.
        val formatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", // ISO-8601
            Locale.getDefault())
        formatter.timeZone = TimeZone.getTimeZone("UTC")
        val dateObject = formatter.parse(value)
        calendar.time = dateObject
        return calendar
    }

    /**
     * Expects an even-length string of uppercase hex digits. An odd length makes `data[i + 1]`
     * throw on the last character.
     */
    fun hexStringToByteArray(data: String): ByteArray {
        val result = ByteArray(data.length / 2)
        for (i in 0 until data.length step 2) {
            val firstIndex = hexDigits.indexOf(data[i])
            val secondIndex = hexDigits.indexOf(data[i + 1])

            // Example: for "3F", 3 shifted left by 4 is 48, and OR with 15 gives 63. Shifting `i`
            // right by one maps the character index to the byte index.
            val octet = firstIndex.shl(4).or(secondIndex)
            result[i.shr(1)] = octet.toByte()
        }
        return result
    }

    fun toHex(byteArray: ByteArray): String {
        val result = StringBuffer()

        fun byteToHex(num: Int) {
            result.append(hexDigitChars[num shr 4 and 0x0f])
            result.append(hexDigitChars[num and 0x0f])
        }

        byteArray.forEach {
            // Masking with 0xFF turns a negative byte into its unsigned value, so -1 becomes 255
            // and is written as "FF". The output uses the same uppercase digits that
            // `hexStringToByteArray` reads.
            byteToHex(it.toInt() and 0xFF)
        }
        return result.toString()
    }
}
