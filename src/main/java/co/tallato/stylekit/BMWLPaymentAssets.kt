/*
 * Each public function picks its card type's colour constant and hands it to one of two private
 * shapes: drawCard for card art and drawMark for payment marks. A card type's card and mark
 * therefore share one colour, and the Default pair draws in Color.GRAY. Both shapes get a new
 * anti-aliased fill paint from paint(). No state is kept between calls, so each call draws on its
 * own onto the canvas passed in.
 */
package co.tallato.stylekit

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * Drawing code of the payment cards' art and payment marks, drawn straight on a canvas: plain
 * solid shapes, one colour for each card type.
 */
object BMWLPaymentAssets {

    /**
     * These are ARGB literals with a full alpha byte. Such a literal is larger than Int.MAX_VALUE,
     * so Kotlin types it as Long. toInt() keeps the same 32 bits as the negative Int that
     * Paint.color expects.
     */
    private const val VISA = 0xFF1A1F71.toInt()
    private const val MASTERCARD = 0xFFEB001B.toInt()
    private const val AMERICAN_EXPRESS = 0xFF2E77BC.toInt()
    private const val DISCOVER = 0xFFF58220.toInt()
    private const val DINERS_CLUB = 0xFF004A97.toInt()
    private const val JCB = 0xFF0B8A3E.toInt()
    private const val DEFAULT = Color.GRAY

    @JvmStatic fun drawVisaCard(canvas: Canvas, frame: RectF) = drawCard(canvas, frame, VISA)
    @JvmStatic fun drawMasterCardCard(canvas: Canvas, frame: RectF) = drawCard(canvas, frame, MASTERCARD)
    @JvmStatic fun drawAmericanExpressCard(canvas: Canvas, frame: RectF) = drawCard(canvas, frame, AMERICAN_EXPRESS)
    @JvmStatic fun drawDiscoverCard(canvas: Canvas, frame: RectF) = drawCard(canvas, frame, DISCOVER)
    @JvmStatic fun drawDinersClubCard(canvas: Canvas, frame: RectF) = drawCard(canvas, frame, DINERS_CLUB)
    @JvmStatic fun drawJCBCard(canvas: Canvas, frame: RectF) = drawCard(canvas, frame, JCB)
    @JvmStatic fun drawDefaultCard(canvas: Canvas, frame: RectF) = drawCard(canvas, frame, DEFAULT)

    @JvmStatic fun drawVisaPaymentMark(canvas: Canvas, frame: RectF) = drawMark(canvas, frame, VISA)
    @JvmStatic fun drawMasterCardPaymentMark(canvas: Canvas, frame: RectF) = drawMark(canvas, frame, MASTERCARD)
    @JvmStatic fun drawAmericanExpressPaymentMark(canvas: Canvas, frame: RectF) = drawMark(canvas, frame, AMERICAN_EXPRESS)
    @JvmStatic fun drawDiscoverPaymentMark(canvas: Canvas, frame: RectF) = drawMark(canvas, frame, DISCOVER)
    @JvmStatic fun drawDinersClubPaymentMark(canvas: Canvas, frame: RectF) = drawMark(canvas, frame, DINERS_CLUB)
    @JvmStatic fun drawJCBPaymentMark(canvas: Canvas, frame: RectF) = drawMark(canvas, frame, JCB)
    @JvmStatic fun drawDefaultPaymentMark(canvas: Canvas, frame: RectF) = drawMark(canvas, frame, DEFAULT)

    /** A card: a rounded rectangle filling the frame. */
    private fun drawCard(canvas: Canvas, frame: RectF, color: Int) {
        // The corner radius is 8% of the shorter side. For a 200 by 120 frame that is 120 × 0.08 =
        // 9.6 px, so the corners keep the same proportion in wide and tall frames.
        val radius = minOf(frame.width(), frame.height()) * 0.08f
        canvas.drawRoundRect(frame, radius, radius, paint(color))
    }

    /** A mark: a circle centred in the frame. */
    private fun drawMark(canvas: Canvas, frame: RectF, color: Int) {
        // The radius is half the shorter side, so the circle always fits inside the frame. For 200
        // by 120 it is 60, which touches the top and bottom and leaves 40 px on each side.
        canvas.drawCircle(frame.centerX(), frame.centerY(), minOf(frame.width(), frame.height()) / 2, paint(color))
    }

    /**
     * A new Paint is made on each call. FILL draws the shape solid, with no outline.
     */
    private fun paint(color: Int) = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        this.color = color
    }
}
