/*
 * Shows a horizontal row of images from drawable resource ids, one ImageView per id.
 */
package co.tallato.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import co.tallato.widgets.util.Util

class ImageViewStrip(context: Context?, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    init {
        orientation = LinearLayout.HORIZONTAL
    }


    fun setImageResources(imageResources: List<Int>) {
        // Clearing first makes each call replace the previous images, and an empty list leaves the
        // strip empty.
        removeAllViews()
        for (resId in imageResources) {
            val imageView = ImageView(context)
            imageView.setImageResource(resId)
            // adjustViewBounds keeps each image's aspect ratio, so its width follows the strip
            // height set by MATCH_PARENT.
            imageView.adjustViewBounds = true

            val layoutParams = LayoutParams(
                    LayoutParams.WRAP_CONTENT,
                    LayoutParams.MATCH_PARENT)

            layoutParams.setMargins(Util.dpToPx(2.0), 0, Util.dpToPx(2.0), 0)
            layoutParams.gravity = Gravity.CENTER_VERTICAL

            imageView.layoutParams = layoutParams

            addView(imageView)
        }
        invalidate()
    }
}
