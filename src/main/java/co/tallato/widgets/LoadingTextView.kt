/*
 * Shows the loading string with one to three dots cycling every 200 ms until real text arrives,
 * driven by a main-looper Handler that reposts the same runnable. state decides what happens on
 * attach and detach. In NONE, the dots restart on attach, and detaching stops them unless text was
 * completed. setLoadedText moves to COMPLETED, or for null back to LOADING.
 */
package co.tallato.widgets

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import androidx.annotation.StringRes
import androidx.appcompat.widget.AppCompatTextView
import org.octa.tallato.R

class LoadingTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : AppCompatTextView(context, attrs, defStyle) {

    private var handler: Handler? = Handler(Looper.getMainLooper())
    private var dotCount = 0
    private var state: Int = STATE_NONE
    private lateinit var loadingString: String

    private val animateRunnable = Runnable {

        // The modulo keeps dotCount in 0..2, and the loop appends dotCount + 1 dots, so the text
        // cycles through 1, 2 and 3 dots.
        dotCount %= MAX_DOTS
        val dotsStringBuilder = StringBuilder(loadingString)
        for (i in 0..dotCount) {
            dotsStringBuilder.append(".")
        }
        text = dotsStringBuilder.toString()
        dotCount++
        beginAnimation()
    }

    private fun beginAnimation() {
        handler?.postDelayed(animateRunnable, ANIM_DELAY_MILLIS)
    }

    private fun setLoading() {
        setState(STATE_LOADING, null)
    }

    /**
     * Only one self-reposting runnable chain may exist; clearing before each switch keeps the dots
     * from advancing twice per tick.
     */
    private fun setState(state: Int, text: CharSequence?) {
        // Drop any pending animation step before switching state.
        handler?.removeCallbacksAndMessages(null)
        this.state = state
        when (state) {
            STATE_LOADING -> beginAnimation()
            STATE_COMPLETED -> setText(text)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (state == STATE_NONE) {
            beginAnimation()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (state != STATE_COMPLETED) {
            setState(STATE_NONE, null)
        }
    }

    fun setLoadedText(text: CharSequence?) {
        if (text == null) {
            setLoading()
        } else {
            setState(STATE_COMPLETED, text)
        }
    }

    fun setLoadedText(@StringRes textRes: Int) {
        setState(STATE_COMPLETED, context.getString(textRes))
    }

    companion object {
        private const val MAX_DOTS = 3
        private const val ANIM_DELAY_MILLIS: Long = 200
        private const val STATE_LOADING = 0
        private const val STATE_COMPLETED = 1
        private const val STATE_NONE = 2
    }

    init {
        // The ellipsis character is removed so that only the animated dots trail the text.
        loadingString = context.getString(R.string.loading).replace("\u2026", "")
    }

}
