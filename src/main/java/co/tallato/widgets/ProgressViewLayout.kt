/*
 * Centres an indeterminate ProgressBar inside a FrameLayout. setProgressColor tints the bar's
 * animation and fills the layout behind it with a background colour.
 */
package co.tallato.widgets

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.annotation.ColorInt

/**
 * A spinning progress indicator on a background of its own.
 */
class ProgressViewLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val progressBar = ProgressBar(context)

    init {
        // Added once in init with centre gravity and wrapped size, so the bar stays centred
        // however large the layout is.
        addView(progressBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
    }

    fun setProgressColor(@ColorInt progressColor: Int, @ColorInt backgroundColor: Int) {
        progressBar.indeterminateTintList = ColorStateList.valueOf(progressColor)
        setBackgroundColor(backgroundColor)
    }
}
