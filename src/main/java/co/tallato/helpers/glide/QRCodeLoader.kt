/*
 * Lets Glide load a QRCodeImage model as an image. Glide asks the loader for load data, and the
 * fetcher turns the model's qrPayload into a bitmap through QrBitmapFactory at the requested size.
 * It then encodes the bitmap as PNG and hands the bytes back as an InputStream for Glide's
 * decoders. The Factory is what Glide registers, and the fetcher keeps the stream so cancel and
 * cleanup can close it.
 */
package co.tallato.helpers.glide

import android.graphics.Bitmap

import co.tallato.sdk.QrBitmapFactory

import com.bumptech.glide.Priority
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.Options
import com.bumptech.glide.load.data.DataFetcher
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import com.bumptech.glide.signature.ObjectKey

import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

class QRCodeLoader : ModelLoader<QRCodeImage, InputStream> {

    override fun buildLoadData(
        model: QRCodeImage,
        width: Int,
        height: Int,
        options: Options
    ): ModelLoader.LoadData<InputStream> {
        // The cache key is the model itself, so two QRCodeImage values share cached results only
        // when their own equals and hashCode say they are equal.
        return ModelLoader.LoadData(ObjectKey(model), QRCodeDataFetcher(model, width, height))
    }

    override fun handles(model: QRCodeImage): Boolean {
        // Every QRCodeImage is accepted, so no model of this type is left for another loader.
        return true
    }

    class QRCodeDataFetcher(private val image: QRCodeImage, private val width: Int, private val height: Int) :
        DataFetcher<InputStream> {

        private var inputStream: InputStream? = null

        private fun closeStream() {
            if (inputStream != null) {
                try {
                    inputStream?.close()
                } catch (e: IOException) {
                    inputStream = null
                }
            }
        }

        private fun generateInputStreamForItem(qrCodeImage: QRCodeImage?, width: Int, height: Int): InputStream? {
            if (qrCodeImage == null) return null
            // Width and height are the target size Glide requested for this load.
            val bitmap = QrBitmapFactory.createIataAztec(qrCodeImage.qrPayload, width, height)
            return getInputStreamFromBitmap(bitmap)
        }

        private fun getInputStreamFromBitmap(bitmap: Bitmap): ByteArrayInputStream {
            val bos = ByteArrayOutputStream()
            // PNG is lossless, so the bitmap's pixels reach Glide's decoder unchanged.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 /*ignored for PNG*/, bos)
            val bitmapdata = bos.toByteArray()
            return ByteArrayInputStream(bitmapdata)
        }

        override fun cancel() {
            closeStream()
        }

        override fun cleanup() {
            closeStream()
        }

        override fun getDataClass(): Class<InputStream> {
            return InputStream::class.java
        }

        override fun getDataSource(): DataSource {
            return DataSource.LOCAL
        }

        /**
         * Generates and encodes the image within this call, then stores the stream before
         * reporting it, so a later cancel or cleanup can close it.
         */
        override fun loadData(priority: Priority, callback: DataFetcher.DataCallback<in InputStream>) {
            val inputStream = generateInputStreamForItem(image, width, height)
            this.inputStream = inputStream
            callback.onDataReady(inputStream)
        }

    }

    class Factory : ModelLoaderFactory<QRCodeImage, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<QRCodeImage, InputStream> {
            return QRCodeLoader()
        }

        override fun teardown() {

        }
    }

}
