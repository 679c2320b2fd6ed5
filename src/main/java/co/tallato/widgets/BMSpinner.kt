/*
 * Spinner that drops TYPE_VIEW_SELECTED accessibility events and passes every other event type to
 * the base spinner.
 */
package co.tallato.widgets

import android.content.Context
import android.util.AttributeSet
import android.view.accessibility.AccessibilityEvent

import androidx.appcompat.widget.AppCompatSpinner

class BMSpinner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatSpinner(context, attrs, defStyleAttr) {
    override fun sendAccessibilityEvent(eventType: Int) {
        if (eventType != AccessibilityEvent.TYPE_VIEW_SELECTED) {
            super.sendAccessibilityEvent(eventType)
        }
    }
}
