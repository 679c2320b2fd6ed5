package co.tallato.sdk

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix

/**
 * Draws the barcodes that passes and cards are shown with.
 */
object QrBitmapFactory {

    /**
     * The payload as a barcode of the scheme given (AZTEC, PDF_417, DATA_MATRIX; QR_CODE by
     * default). A payload of type "base64" is encoded as the bytes it stands for, any other as text.
     */
    @JvmStatic
    fun createQR(payload: String?, width: Int, height: Int, mediaScheme: String?, mediaType: String?): Bitmap {
        val format = BarcodeFormat.values().firstOrNull { it.name.equals(mediaScheme, ignoreCase = true) }
            ?: BarcodeFormat.QR_CODE
        val binary = mediaType.equals("base64", ignoreCase = true)
        val contents = if (binary) String(Base64.decode(payload.orEmpty(), Base64.DEFAULT), Charsets.ISO_8859_1)
            else payload.orEmpty()
        return toBitmap(MultiFormatWriter().encode(contents, format, width, height,
            mapOf(EncodeHintType.CHARACTER_SET to if (binary) "ISO-8859-1" else "UTF-8")))
    }

    /**
     * The bytes as an Aztec code with 23% error correction, as boarding-pass barcodes are made.
     */
    @JvmStatic
    fun createIataAztec(payload: ByteArray, width: Int, height: Int): Bitmap =
        toBitmap(MultiFormatWriter().encode(String(payload, Charsets.ISO_8859_1), BarcodeFormat.AZTEC, width, height,
            mapOf(EncodeHintType.CHARACTER_SET to "ISO-8859-1", EncodeHintType.ERROR_CORRECTION to 23)))

    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val pixels = IntArray(matrix.width * matrix.height) { i ->
            if (matrix.get(i % matrix.width, i / matrix.width)) Color.BLACK else Color.WHITE
        }
        return Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
    }
}
