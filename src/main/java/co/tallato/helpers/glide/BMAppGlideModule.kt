package co.tallato.helpers.glide

import android.content.Context
import com.bumptech.glide.Glide
import com.bumptech.glide.Registry
import com.bumptech.glide.annotation.GlideModule
import com.bumptech.glide.module.AppGlideModule
import java.io.InputStream

/**
 * The app's Glide set-up: card-type art, payment marks and barcodes are drawn on the device by
 * their model loaders.
 */
@GlideModule
class BMAppGlideModule : AppGlideModule() {

    override fun registerComponents(context: Context, glide: Glide, registry: Registry) {
        registry.append(CardTypeImage::class.java, InputStream::class.java, CardTypeImageLoader.Factory())
        registry.append(PaymentMarkerTypeImage::class.java, InputStream::class.java, PaymentMarkerTypeImageLoader.Factory())
        registry.append(QRCodeImage::class.java, InputStream::class.java, QRCodeLoader.Factory())
    }
}
