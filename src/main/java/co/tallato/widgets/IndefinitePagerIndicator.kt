/*
 * Draws a row of page dots that slides with a ViewPager or a RecyclerView. Scroll callbacks store
 * the page in currentPosition and the fraction scrolled in positionOffset, and onDraw turns these
 * into each dot's offset from the view's centre. The dot within half a pitch of the centre is
 * drawn at maxDotRadius in the selected colour. Dots up to visibleDots/2 pitches away use
 * dotRadius, and farther ones shrink along a decelerating curve until they vanish. ViewPager
 * events arrive through the OnPageChangeListener methods, while RecyclerView scrolls go through
 * the inner listener, which also reports focus changes.
 */
package co.tallato.widgets

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import co.tallato.R.styleable
import org.octa.tallato.R
import kotlin.math.abs

class IndefinitePagerIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : View(context, attrs, defStyle), ViewPager.OnPageChangeListener {

    interface OnFocusChangedListener {
        fun onFocusChanged(position: Int)
    }

    private val interpolator = DecelerateInterpolator()
    private var visibleDots = DEFAULT_VISIBLE_DOTS
    private var extraDots = DEFAULT_EXTRA_DOTS
    private var dotRadius = dpToPx(DEFAULT_DOT_RADIUS_DP.toFloat(), resources)
    private var maxDotRadius = dpToPx(DEFAULT_MAX_DOT_RADIUS_DP, resources)
    private var dotSpacing = dpToPx(DEFAULT_DOT_SPACING_DP.toFloat(), resources)
    private var unselectedColor = ContextCompat.getColor(context, R.color.gray_theme_label)
    private var selectedColor = ContextCompat.getColor(context, R.color.colorPrimary)
    private val selectedPaint = Paint()
    private val unselectedPaint = Paint()
    private var currentPosition = 0
    private var selectedPosition = 0
    /**
     * Starts at NO_POSITION so that the first scroll event always reports a position.
     */
    private var lastNotifiedPosition = RecyclerView.NO_POSITION
    /**
     * This is the fraction of a page scrolled, applied as a shift of that many dot pitches;
     * negative values move the dots left.
     */
    private var positionOffset = 0f
    private var viewPager: ViewPager? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var recyclerScrollListener: InternalRecyclerScrollListener
    var listener: OnFocusChangedListener? = null
    private var rtlEnabled = false

    /**
     * Width for visibleDots plus extraDots on each side. With the defaults at 160 dpi (radius 4,
     * spacing 10), it is (5 + 2 - 1) * 18 + 8 = 116 px.
     */
    private val calculatedWidth: Int
        get() {
            val numDots = visibleDots + extraDots * 2 - 1
            return numDots * (dotSpacing + 2 * dotRadius) + 2 * dotRadius
        }

    /**
     * Unhooks any ViewPager and any previous RecyclerView, then registers a fresh scroll listener
     * so its remembered child starts empty. Passing null leaves no source attached, so zero dots
     * are drawn.
     */
    fun attachToRecyclerView(recyclerView: RecyclerView?) {
        viewPager?.removeOnPageChangeListener(this)
        viewPager = null
        this.recyclerView?.removeOnScrollListener(recyclerScrollListener)
        this.recyclerView = recyclerView
        recyclerScrollListener = InternalRecyclerScrollListener()
        this.recyclerView?.addOnScrollListener(recyclerScrollListener)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val itemCount: Int = pagerItemCount
        for (i in 0 until itemCount) {
            val xCoordinate = getDotXCoordinate(i)
            canvas.drawCircle(((width / 2) + xCoordinate), dotYCoordinate.toFloat(), getRadius(xCoordinate), getPaint(xCoordinate))
        }
    }

    /**
     * Offset in pixels from the centre, counted in pitches of 2 * dotRadius + dotSpacing. With
     * pitch 18, dot 3 while currentPosition is 1 and positionOffset is -0.5 lands at 2 * 18 - 9 =
     * 27.
     */
    private fun getDotXCoordinate(pagerPosition: Int): Float {
        return ((pagerPosition - currentPosition) * (2 * dotRadius + dotSpacing) + (2 * dotRadius + dotSpacing) * positionOffset)
    }

    private val dotYCoordinate: Int
        get() {
            return maxDotRadius
        }

    // An attached view without an adapter is treated as an error.
    private val pagerItemCount: Int
        get() {
            return when {
                recyclerView != null -> recyclerView?.adapter?.itemCount!!
                viewPager != null -> viewPager?.adapter?.count!!
                else -> 0
            }
        }

    /**
     * The threshold halves the pitch with integer division, so with pitch 18 only a dot closer
     * than 9 px to the centre is selected.
     */
    private fun getPaint(xCoordinate: Float): Paint {
        return if (abs(xCoordinate) < (dotSpacing + (2 * dotRadius)) / 2) selectedPaint else unselectedPaint
    }

    /**
     * Mirrors an index, so position 2 of 10 items becomes 7.
     */
    private fun getRTLPosition(position: Int): Int {
        return pagerItemCount - position - 1
    }

    /**
     * With defaults at 160 dpi, visibleWidth is 45 and calculatedWidth / 2.01 is about 57.7. A dot
     * 54 px out gives offset 9 / 12.7 ≈ 0.71, the interpolator maps 0.29 to about 0.5, and the
     * radius is about 2 px. Beyond 57.7 px the radius goes negative and drawCircle draws nothing.
     */
    private fun getRadius(xCoordinate: Float): Float {
        var radius: Float
        val delta = abs(xCoordinate)
        val visibleWidth = (visibleDots / 2F) * (2 * dotRadius + dotSpacing)
        if (delta < (dotSpacing + 2 * dotRadius) / 2) {
            radius = maxDotRadius.toFloat()
        } else if (delta <= visibleWidth) {
            radius = dotRadius.toFloat()
        } else {
            val offset: Float = (delta - visibleWidth) / (calculatedWidth / 2.01F - visibleWidth)
            radius = dotRadius * interpolator.getInterpolation(1 - offset)
        }
        return radius
    }

    /**
     * Ignores the parent's constraints and always asks for the computed width and a height of two
     * max radii, which is why dots centre at y = maxDotRadius.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        setMeasuredDimension(calculatedWidth, maxDotRadius * 2)
    }

    /**
     * Mirrors only when rtlEnabled is set and the layout direction is RTL. In that case the offset
     * keeps its sign, so the dots move the other way.
     */
    override fun onPageScrolled(
            position: Int, positionOffset: Float, positionOffsetPixels: Int) {
        if (rtlEnabled && isRtl) {
            currentPosition = getRTLPosition(position)
            this.positionOffset = 1 * positionOffset
        } else {
            currentPosition = position
            this.positionOffset = -1 * positionOffset
        }
        invalidate()
    }

    /**
     * Moves the dot row to the previously selected page and records the new one. Later
     * onPageScrolled calls overwrite currentPosition.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = selectedPosition

        selectedPosition = if (rtlEnabled && isRtl) {
            getRTLPosition(position)
        } else {
            position
        }
        invalidate()
    }

    override fun onPageScrollStateChanged(state: Int) {}
    private val isRtl: Boolean
        get() = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL

    inner class InternalRecyclerScrollListener : RecyclerView.OnScrollListener() {
        private var previousChild: View? = null
        /**
         * Takes position and offset from the most visible child; for example, left -200 on an 800
         * px child gives offset -0.25. Mirroring here depends only on layout direction. The cast
         * throws unless the layout manager is a LinearLayoutManager.
         */
        override fun onScrolled(
                recyclerView: RecyclerView, dx: Int, dy: Int) {
            val scaleChild = mostVisibleChild

            scaleChild?.let {
                val adapterPosition = this@IndefinitePagerIndicator.recyclerView?.findContainingViewHolder(scaleChild)?.adapterPosition
                currentPosition = if (isRtl) getRTLPosition(adapterPosition!!) else adapterPosition!!
                positionOffset = it.left.toFloat() / it.measuredWidth
            }

            val layoutManager = recyclerView.layoutManager as LinearLayoutManager
            // The leading edge in the scroll direction is compared with the remembered child. When
            // they differ, currentPosition becomes the selected position.
            val pos: Int = if (dx >= 0) {
                layoutManager.findLastVisibleItemPosition()
            } else {
                layoutManager.findFirstVisibleItemPosition()
            }
            val current = layoutManager.findViewByPosition(pos)
            if (previousChild != current) {
                selectedPosition = currentPosition
            }
            // Reporting only on change keeps repeated events for one position from calling
            // listener again.
            if (selectedPosition != lastNotifiedPosition) {
                lastNotifiedPosition = selectedPosition
                listener?.onFocusChanged(lastNotifiedPosition)
            }
            previousChild = scaleChild
            invalidate()
        }

        /**
         * Measures against this indicator's width. A child inside [0, width] counts as 1. With
         * width 1080, left 600 and child width 800, the result is 480 / 800 = 0.6.
         */
        private fun calculatePercentVisible(child: View): Float {
            val left = child.left
            var right = child.right

            val width: Int = child.width

            if (left >= 0) {
                if (right <= this@IndefinitePagerIndicator.width) {
                    return 1.0f
                }
                right = this@IndefinitePagerIndicator.width - left
            }

            return right.toFloat() / width
        }

        /**
         * Walks children from last to first using >=, so ties go to the lowest index. It returns
         * null when there are no children.
         */
        private val mostVisibleChild: View?
            get() {
                var i = recyclerView?.layoutManager?.childCount!! - 1
                var maxPercent = 0f
                var mostVisibleChild: View? = null

                while (i >= 0) {
                    val child = recyclerView?.layoutManager?.getChildAt(i--)
                    if (child != null) {
                        val percent = calculatePercentVisible(child)
                        if (percent >= maxPercent) {
                            maxPercent = percent
                            mostVisibleChild = child
                        }
                    }
                }

                return mostVisibleChild
            }
    }

    companion object {
        private const val DEFAULT_VISIBLE_DOTS = 5
        private const val DEFAULT_EXTRA_DOTS = 1
        private const val DEFAULT_DOT_RADIUS_DP = 4
        private const val DEFAULT_MAX_DOT_RADIUS_DP = 5.5f
        private const val DEFAULT_DOT_SPACING_DP = 10
        /**
         * toInt truncates, so the 5.5 dp max radius becomes 5 px at 160 dpi.
         */
        private fun dpToPx(dp: Float, resources: Resources): Int {
            // densityDpi / 160f keeps the fractional factor, so 240 dpi gives 1.5 and 420 dpi
            // gives 2.625.
            return (dp * (resources.displayMetrics.densityDpi / 160f)).toInt()
        }
    }

    /**
     * Runs after the property initialisers, so each XML attribute falls back to the defaults
     * above. The paints are set last so that they take the resolved colours.
     */
    init {
        attrs?.let {
            val typedArray = context
                    .theme
                    .obtainStyledAttributes(it, styleable.IndefinitePagerIndicator, 0, 0)
            visibleDots = typedArray.getInteger(styleable.IndefinitePagerIndicator_dpi_visibleDots, DEFAULT_VISIBLE_DOTS)
            extraDots = typedArray.getInt(styleable.IndefinitePagerIndicator_dpi_extraDots, DEFAULT_EXTRA_DOTS)
            dotRadius = typedArray.getDimensionPixelSize(styleable.IndefinitePagerIndicator_dpi_dotRadius, dotRadius)
            maxDotRadius = typedArray.getDimensionPixelSize(styleable.IndefinitePagerIndicator_dpi_maxDotRadius, maxDotRadius)
            unselectedColor = typedArray.getColor(styleable.IndefinitePagerIndicator_dpi_unselectedColor, unselectedColor)
            selectedColor = typedArray.getColor(styleable.IndefinitePagerIndicator_dpi_selectedColor, selectedColor)
            dotSpacing = typedArray.getDimensionPixelSize(styleable.IndefinitePagerIndicator_dpi_dotSpacing, dotSpacing)
            rtlEnabled = typedArray.getBoolean(styleable.IndefinitePagerIndicator_rtlEnabled, false)
        }
        selectedPaint.run {
            style = Paint.Style.FILL
            color = selectedColor
            isAntiAlias = true
        }

        unselectedPaint.run {
            style = Paint.Style.FILL
            color = unselectedColor
            isAntiAlias = true
        }
    }
}
