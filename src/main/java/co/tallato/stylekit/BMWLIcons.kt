package co.tallato.stylekit

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PathMeasure
import android.graphics.RectF

/**
 * Drawing code of the app's icons, drawn straight on a canvas.
 */
object BMWLIcons {

    enum class ResizingBehavior { AspectFit }

    /**
     * A check mark in the square centred in [frame] ([ResizingBehavior.AspectFit]), drawn in
     * [color] with lines [strokeWidth] wide. [fraction] runs from 0 (nothing drawn) to 50 (the
     * whole mark): the stroke grows from its short arm to the end of its long arm.
     */
    @JvmStatic
    fun drawCheckmarkMaterial(canvas: Canvas, frame: RectF?, resizing: ResizingBehavior, color: Int, fraction: Float, strokeWidth: Float) {
        frame ?: return
        val size = minOf(frame.width(), frame.height())
        val left = frame.centerX() - size / 2
        val top = frame.centerY() - size / 2
        val mark = Path().apply {
            moveTo(left + size * 0.2f, top + size * 0.52f)
            lineTo(left + size * 0.42f, top + size * 0.72f)
            lineTo(left + size * 0.8f, top + size * 0.3f)
        }
        val measure = PathMeasure(mark, false)
        val drawn = Path()
        measure.getSegment(0f, measure.length * (fraction / 50f).coerceIn(0f, 1f), drawn, true)
        canvas.drawPath(drawn, Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            this.color = color
            this.strokeWidth = strokeWidth
            strokeCap = Paint.Cap.ROUND
            strokeJoin = Paint.Join.ROUND
        })
    }
}
