package co.tallato.widgets

import android.content.Context
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatSpinner

/**
 * Spinner that reports position 0 while its click is handled, so the dropdown opens at the first item
 */
class CustomSpinnerSelection @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) :
        AppCompatSpinner(context, attrs, defStyle) {
    private var selectionEnabled = true

    override fun getSelectedItemPosition(): Int {
        if (!selectionEnabled) return 0
        return super.getSelectedItemPosition()
    }

    override fun performClick(): Boolean {
        selectionEnabled = false
        val isClicked = super.performClick()
        selectionEnabled = true
        return isClicked
    }
}
