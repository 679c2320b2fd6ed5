/*
 * Glide model loader that draws a card-brand image on the device instead of fetching it.
 * Factory.build returns a loader. buildLoadData pairs a cache key derived from the model with a
 * CardTypeDataFetcher for the requested size. On loadData the fetcher draws the brand onto a new
 * bitmap, encodes it as PNG and passes a byte stream to Glide. It keeps that stream so cancel or
 * cleanup can close it.
 */
package co.tallato.helpers.glide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.RectF
import co.tallato.stylekit.BMWLPaymentAssets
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

class CardTypeImageLoader : ModelLoader<CardTypeImage, InputStream> {

    override fun handles(model: CardTypeImage): Boolean {
        // Claims every CardTypeImage, so this loader serves all of them.
        return true
    }

    override fun buildLoadData(model: CardTypeImage, width: Int,
                               height: Int, options: Options):
            ModelLoader.LoadData<InputStream> {
        // ObjectKey relies on CardTypeImage's equals and hashCode to tell cache entries apart.
        return ModelLoader.LoadData(
                ObjectKey(model),
                CardTypeDataFetcher(model, width, height))
    }

    class CardTypeDataFetcher(private val model: CardTypeImage, private val width: Int, private val height: Int) : DataFetcher<InputStream> {

        /**
         * Set by loadData and read by closeStream.
         */
        private var inputStream: InputStream? = null

        private fun closeStream() {
            inputStream?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    // Cleared only when closing fails; after a successful close the reference
                    // stays.
                    inputStream = null
                }
            }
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
            // LOCAL because the image is generated on the device.
            return DataSource.LOCAL
        }

        override fun loadData(priority: Priority,
                              callback: DataFetcher.DataCallback<in InputStream>) {
            // Runs synchronously on whatever thread Glide calls loadData from.
            inputStream = generateInputStreamForItem(model, width, height)
            callback.onDataReady(inputStream)
        }

        private fun generateInputStreamForItem(card: CardTypeImage, width: Int, height: Int): InputStream? {

            // Bitmap.createBitmap rejects a zero or negative width or height.
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap) // Empty Bitmap is created first
            val drawBounds = RectF(0f, 0f, width.toFloat(), height.toFloat())

            // Case-sensitive exact match; "visa" or any unlisted brand draws the default card.
            when (card.cardType) {
                "Visa" -> BMWLPaymentAssets.drawVisaCard(canvas, drawBounds)
                "MasterCard" -> BMWLPaymentAssets.drawMasterCardCard(canvas, drawBounds)
                "American Express" -> BMWLPaymentAssets.drawAmericanExpressCard(canvas, drawBounds)
                "Discover" -> BMWLPaymentAssets.drawDiscoverCard(canvas, drawBounds)
                "Diners Club" -> BMWLPaymentAssets.drawDinersClubCard(canvas, drawBounds)
                "JCB" -> BMWLPaymentAssets.drawJCBCard(canvas, drawBounds)
                else -> BMWLPaymentAssets.drawDefaultCard(canvas, drawBounds)
            }

            return getInputStreamFromBitmap(bitmap)
        }

        private fun getInputStreamFromBitmap(bitmap: Bitmap): ByteArrayInputStream? {
            val outStream = ByteArrayOutputStream()
            // PNG is lossless, so the quality argument 0 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, outStream)
            return ByteArrayInputStream(outStream.toByteArray())
        }

    }

    class Factory : ModelLoaderFactory<CardTypeImage, InputStream> {
        override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<CardTypeImage, InputStream> {
            // Creates a new loader on every build; neither loader nor factory holds resources, so
            // teardown is empty.
            return CardTypeImageLoader()
        }

        override fun teardown() {
        }
    }

}
