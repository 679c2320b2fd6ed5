/*
 * Draws the image, then a stroked circle centred on the view and inset by the stroke width. The
 * stroke color follows the default color of the image tint when a tint is set, and the stored
 * strokeColor otherwise.
 */
package co.tallato.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatImageView

import co.tallato.widgets.util.Util

class CircleBorderImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
    AppCompatImageView(context, attrs, defStyle) {
    private var borderPaint = Paint()
    private var strokeColor: Int = Color.BLACK
    /**
     * Defaults to 2 dp converted to pixels.
     */
    private var strokeWidth = Util.dpToPx(2.0)

    init {
        borderPaint.flags = Paint.ANTI_ALIAS_FLAG
        borderPaint.color = strokeColor
        borderPaint.style = Paint.Style.STROKE
        borderPaint.strokeWidth = strokeWidth.toFloat()
    }

    private fun getCurrentTintedColor(): Int {
        if (imageTintList == null) {
            return strokeColor
        } else {
            // Overwrites strokeColor with the tint color, so a value set through setStrokeColor is
            // replaced whenever a tint exists.
            strokeColor = imageTintList?.defaultColor ?: Color.BLACK
        }
        return strokeColor
    }

    fun getStrokeColor(): Int {
        return strokeColor
    }

    fun getStrokeWidth(): Int {
        return strokeWidth
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        borderPaint.color = getCurrentTintedColor()
        // Uses integer math: a 100×80 view with a 6 px stroke gives a radius of 80/2 − 6 = 34 px.
        val radius = Math.min(this.width, this.height) / 2 - strokeWidth
        canvas.drawCircle(
            (this.width / 2).toFloat(),
            (this.height / 2).toFloat(),
            radius.toFloat(), borderPaint
        )
    }

    fun setBorderStrokeWidth(sizeInPx: Int) {
        borderPaint.strokeWidth = sizeInPx.toFloat()
        this.strokeWidth = sizeInPx
        invalidate()
    }

    fun setStrokeColor(strokeColor: Int) {
        // There is no invalidate here, so the new color is applied on the next draw.
        this.strokeColor = strokeColor
    }

    fun setStrokeWidth(strokeWidth: Int) {
        borderPaint.strokeWidth = strokeWidth.toFloat()
        this.strokeWidth = strokeWidth
        invalidate()
    }
}
