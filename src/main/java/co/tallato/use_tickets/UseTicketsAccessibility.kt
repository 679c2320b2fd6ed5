package co.tallato.use_tickets

import android.content.Context
import android.view.View

import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import org.octa.tallato.R

/**
 * How the tickets screens are read by a screen reader.
 */
object UseTicketsAccessibility {

    /**
     * The view (a row or an empty state with several texts) is read as one item saying [text].
     */
    @JvmStatic
    fun announceForAccessibility(view: View, text: String) {
        view.isFocusable = true
        view.contentDescription = text
    }

    /**
     * The network error and signed-out states say what they show.
     */
    @JvmStatic
    fun announceForAccessibilityEmptyStates(context: Context, networkErrorView: View, signedOutView: View) {
        announceForAccessibility(networkErrorView, context.getString(R.string.network_connectivity_error))
        announceForAccessibility(signedOutView, context.getString(R.string.you_are_signed_out))
    }

    /**
     * The view is read without the "double tap to activate" hint, as it has no action of its own.
     */
    @JvmStatic
    fun announceAccessibilityWithoutDoubleTapHint(view: View) {
        ViewCompat.setAccessibilityDelegate(view, object : AccessibilityDelegateCompat() {
            override fun onInitializeAccessibilityNodeInfo(host: View, info: AccessibilityNodeInfoCompat) {
                super.onInitializeAccessibilityNodeInfo(host, info)
                info.removeAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat.ACTION_CLICK)
                info.isClickable = false
            }
        })
    }
}
