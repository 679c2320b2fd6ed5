/*
 * Draws a check mark through BMWLIcons.drawCheckmarkMaterial and animates it when the selection
 * changes. Width and color come from XML attributes and can be changed by the setters, while the
 * bounds follow the view size. setSelected runs a 200 ms animator whose value is stored and passed
 * to the drawing call on each frame.
 */
package co.tallato.widgets

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.annotation.ColorInt
import androidx.core.content.ContextCompat

import co.tallato.stylekit.BMWLIcons

import org.octa.tallato.R

class CheckMarkView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null,
        defStyle: Int = 0) : View(context, attrs, defStyle) {
    /**
     * The current animator; it is cancelled before a new one starts, so two animations never write
     * animatedFraction at once.
     */
    private var animator: ValueAnimator? = null
    private var drawableWidth = 0.0f
    private var parsedColor = 0
    /**
     * Null until the first onSizeChanged, that is, before layout.
     */
    private var bounds: RectF? = null
    /**
     * Holds the animator's value, which runs from 0 to 50, not from 0 to 1.
     */
    private var animatedFraction = 0.0f

    /**
     * Sets the width of the Material Check Mark.
     * @param drawableWidth the drawable width in pixels.
     */
    fun setMaterialWidth(drawableWidth: Int) {
        // There is no invalidate here, so the new width shows on the next redraw.
        this.drawableWidth = drawableWidth.toFloat()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        BMWLIcons.drawCheckmarkMaterial(canvas, bounds, BMWLIcons.ResizingBehavior.AspectFit, parsedColor, animatedFraction, drawableWidth)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        bounds = RectF(0.0f, 0.0f, width.toFloat(), height.toFloat())
    }

    /**
     * Applies the check mark color of the view
     * @param checkMarkColor color of the check mark
     */
    fun setCheckMarkColor(@ColorInt checkMarkColor: Int) {
        parsedColor = checkMarkColor
        invalidate()
    }

    override fun setSelected(selected: Boolean) {
        super.setSelected(selected)
        animator?.cancel()
        if (selected) {
            animator = ValueAnimator.ofFloat(0.0f, 50f)
            animator?.addUpdateListener { valueAnimator ->
                animatedFraction = valueAnimator.animatedValue as Float
                invalidate()
            }
        } else {
            // Deselection always starts at 50: if a select animation is cancelled at 30, the value
            // jumps to 50 and then falls to 0.
            animator = ValueAnimator.ofFloat(50f, 0f)
            animator?.addUpdateListener { valueAnimator ->
                animatedFraction = valueAnimator.animatedValue as Float
                invalidate()
            }
        }
        animator?.interpolator = AccelerateDecelerateInterpolator()
        animator?.duration = 200
        animator?.start()
    }

    companion object {}

    init {
        // The width defaults to 0 and the color to colorPrimary; the TypedArray is recycled once
        // it has been read.
        val a = context.obtainStyledAttributes(attrs, co.tallato.R.styleable.CheckMarkView, defStyle, 0)
        drawableWidth = a.getDimension(co.tallato.R.styleable.CheckMarkView_material_width, 0.0f)
        parsedColor = a.getColor(co.tallato.R.styleable.CheckMarkView_check_mark_color,
                ContextCompat.getColor(context, R.color.colorPrimary))
        a.recycle()
    }
}
