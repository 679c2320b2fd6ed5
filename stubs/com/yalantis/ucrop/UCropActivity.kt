// Stand-in for uCrop's crop screen (com.yalantis.ucrop, not served): crops the source image to
// the middle of the aspect ratio asked for, scales it down to the largest size asked for, writes
// it to the destination file as JPEG and returns the destination (or RESULT_ERROR with the error).
package com.yalantis.ucrop

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import java.io.File
import java.io.IOException

class UCropActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val output = intent.getParcelableExtra<Uri>(UCrop.EXTRA_OUTPUT_URI)
        try {
            val source = intent.getParcelableExtra<Uri>(UCrop.EXTRA_INPUT_URI)
                ?.let { uri -> contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) } }
                ?: throw IOException("the image can't be read")
            File(output!!.path!!).outputStream().use { crop(source).compress(Bitmap.CompressFormat.JPEG, 90, it) }
            setResult(RESULT_OK, Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output))
        } catch (e: IOException) {
            setResult(UCrop.RESULT_ERROR, Intent().putExtra(UCrop.EXTRA_ERROR, e))
        }
        finish()
    }

    private fun crop(image: Bitmap): Bitmap {
        val ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0f)
        val ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0f)
        var width = image.width
        var height = image.height
        if (ratioX > 0 && ratioY > 0) {
            width = minOf(width, (height * ratioX / ratioY).toInt())
            height = minOf(height, (width * ratioY / ratioX).toInt())
        }
        val cropped = Bitmap.createBitmap(image, (image.width - width) / 2, (image.height - height) / 2, width, height)
        val maxWidth = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, 0).takeIf { it > 0 } ?: width
        val maxHeight = intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, 0).takeIf { it > 0 } ?: height
        val scale = minOf(1f, maxWidth.toFloat() / width, maxHeight.toFloat() / height)
        return if (scale < 1f) Bitmap.createScaledBitmap(cropped, (width * scale).toInt(), (height * scale).toInt(), true) else cropped
    }
}
