package co.tallato.use_tickets

import android.view.View
import android.widget.Button

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

/**
 * Makes a view read as a button saying [text] (for example "Activate 3 tickets").
 */
class ActionButtonDelegate(private val text: String) : AccessibilityDelegateCompat() {

    override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
        super.onInitializeAccessibilityNodeInfo(host, info)
        info.className = Button::class.java.name
        info.contentDescription = text
    }
}
