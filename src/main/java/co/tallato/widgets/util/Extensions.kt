/*
 * Gathers standalone Android helpers: view visibility toggles, TalkBack announcements and focus,
 * dialogs built with MaterialDialog or a plain AlertDialog, device queries (locale, connectivity,
 * biometrics, action bar height) and delayed callbacks. Firebase in-app messages are copied into a
 * BMInAppMessage by toBMInAppMessage, and displayInAppNativeDialog then shows that message as a
 * native dialog. The dialog reports the click back to Firebase. The other helpers keep no shared
 * state and can be called in any order.
 */
package co.tallato.widgets.util

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import android.util.TypedValue
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.view.accessibility.AccessibilityNodeInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.StringRes
import androidx.biometric.BiometricManager
import androidx.core.content.ContextCompat
import androidx.core.os.ConfigurationCompat
import androidx.fragment.app.Fragment
import co.tallato.domain.model.in_app_messaging.BMInAppMessage
import co.tallato.sdk.hide
import co.tallato.sdk.show
import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.model.CardMessage
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.inappmessaging.model.ModalMessage
import org.octa.tallato.R

/**
 * Extension [String] adds prefix to the string
 */
fun String.addPrefix(str: String) = str + this

/**
 * Extension [String] adds suffix to the string
 */
fun String.addSuffix(str: String) = this + str

/**
 * Announces the given [text] string for TalkBack
 */
@Suppress("DEPRECATION")
internal fun Context.announce(text: String) {
    // The event is sent only while accessibility is enabled. Its class name is the receiving
    // Context's class.
    val accessibilityManager = (getSystemService(Context.ACCESSIBILITY_SERVICE)
            as AccessibilityManager)
    if (accessibilityManager.isEnabled) {
        // Event to announce text for talkback
        val event = AccessibilityEvent.obtain().apply {
            eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
            className = this@announce.javaClass.name
            packageName = this@announce.packageName
            getText().add(text)
        }
        accessibilityManager.sendAccessibilityEvent(event)
    }
}

/**
 * Resolves the theme's actionBarSize on the context argument, not on the receiver. If the
 * attribute does not resolve, it returns 56 as a raw pixel count.
 */
fun Context.calculateActionBarHeight(context: Context): Int {
    val value = TypedValue()
    return if (context.theme.resolveAttribute(android.R.attr.actionBarSize, value, true) )
        TypedValue.complexToDimensionPixelSize(
            value.data,
            context.resources.displayMetrics
        )
    else 56
}

/**
 * Shows a dialog with only a dismiss button and no callbacks.
 */
fun Context.connectionErrorDialog() {
    MaterialDialog.Builder(this)
        .title(R.string.change_password_popup_conErrorTitle)
        .content(R.string.change_password_Popup_con_error_body)
        .positiveText(R.string.popup_dismiss)
        .show()
}

/**
 * Does nothing when context is null. The dialog cannot be cancelled, so the positive button is the
 * only way to close it. Tapping it reports a CLICK dismissal to Firebase. A null title or body
 * becomes empty text, and a missing button label falls back to R.string.ok.
 */
fun BMInAppMessage.displayInAppNativeDialog(
    context: Context?,
    callback: FirebaseInAppMessagingDisplayCallbacks
) {
    context?.let {
        MaterialDialog.Builder(it)
            .title(dialogTitle ?: "")
            .content(dialogBody ?: "")
            .cancelable(false)
            .positiveText(primaryButtonText ?: it.getString(R.string.ok))
            .positiveColor(ContextCompat.getColor(it, R.color.colorDataThemeAccent))
            .onPositive { dialog, _ ->
                dialog.dismiss()
                callback.messageDismissed(
                    FirebaseInAppMessagingDisplayCallbacks.InAppMessagingDismissType.CLICK
                )
            }.show()
    }
}

fun Context.getActionBarHeight(): Int {
    return calculateActionBarHeight(this)
}

/**
 * Uses the first configured locale, giving for example "en-US". A locale without a country gives
 * "en-".
 */
fun Context.getDeviceLocale(): String {
    val locale = ConfigurationCompat.getLocales(this.resources.configuration)[0]
    return "${locale.language}-${locale.country}"
}

/**
 * Removes every non-digit character, so "(555) 123-4567" becomes "5551234567".
 */
fun String.getDigitsOnly() = this.replace("[^0-9]".toRegex(), "")

/**
 * Sets the View's visibility to GONE.
 */
fun android.view.View?.hide() {
    this?.visibility = android.view.View.GONE
}

/**
 * Hides the given ViewGroup.
 */
fun hideViewGroup(vararg views: android.view.View) {
    // Hides each view passed, one by one.
    views.forEach { v ->
        v.hide()
    }
}

/**
 * Sets the View's visibility to INVISIBLE.
 */
fun android.view.View?.invisible() {
    this?.visibility = android.view.View.INVISIBLE
}

/**
 * Returns true only for BIOMETRIC_SUCCESS. Missing hardware, no enrolled biometrics and every
 * other status give false.
 */
fun Context.isBiometricReady(authenticators: Int = BiometricManager.Authenticators.BIOMETRIC_STRONG): Boolean {
    val manager = BiometricManager.from(this)
    return manager.canAuthenticate(authenticators) == BiometricManager.BIOMETRIC_SUCCESS
}

/**
 * A null active network counts as offline.
 */
fun Context.isOnline(): Boolean {
    val manager =
        getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val activeNetwork = manager.activeNetworkInfo
    return activeNetwork?.isConnected == true
}

/**
 * Fire the listener or lambda function if provided after the given delay.
 * @param delay: Long - [Milliseconds]
 * @param call: () -> Unit - Lambda function.
 */
fun Fragment.postDelay(delay: Long, call: () -> Unit) {
    // If the fragment has no view yet, the call is dropped and never runs.
    view?.postDelayed({ call() }, delay)
}

/**
 * Request Accessibility focus for View
 */
fun android.view.View.requestAccessibilityFocus() {
    // Takes input focus first, then raises the focused event and moves accessibility focus, so
    // TalkBack lands on this view.
    requestFocus()
    sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED)
    performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null)
}

/**
 * Replaces any existing click listener on each field. When TalkBack is on, a tap moves the cursor
 * to the end of the current text.
 */
fun Context?.setCursorForEditTextInAccessibilityMode(textInputEditTextList: List<TextInputEditText>) {
    textInputEditTextList.forEach { textInputEditText ->
        textInputEditText.setOnClickListener {
            if (Util.isTalkBackAccessibilityEnabled(this)) {
                textInputEditText.text?.let { text -> textInputEditText.setSelection(text.length) }
            }
        }
    }
}

/**
 * Adds one label/value row to the main layout for each pair, keeping the list order. The close
 * image is the only dismiss control besides cancelling.
 */
fun Context.showFundsBreakupDialog(title: String, balanceInfoList: List<Pair<String?, String?>>) {
    val builder = AlertDialog.Builder(this).setCancelable(true)
    val dialog = builder.create()
    val dialogView: View = dialog.layoutInflater.inflate(R.layout.fare_medium_fare_details_dialog_view, null)
    dialog.setView(dialogView)
    dialogView.findViewById<TextView>(R.id.titleText).text = title
    val mainLinearLayout = dialogView.findViewById<LinearLayout>(R.id.fare_info_main_layout)
    for ((label, value) in balanceInfoList) {
        val fareInfoItemLayout: View = dialog.layoutInflater.inflate(R.layout.fare_medium_fare_info_item_view, null)
        fareInfoItemLayout.findViewById<TextView>(R.id.fare_info_label_text_view).text = label
        fareInfoItemLayout.findViewById<TextView>(R.id.fare_info_value_text_view).text = value
        mainLinearLayout.addView(fareInfoItemLayout)
    }
    dialogView.findViewById<ImageView>(R.id.closeButton).setOnClickListener { dialog.dismiss() }
    dialog.show()
}

@SuppressLint("CheckResult")
fun Context?.showMaterialDialog(
    @StringRes title: Int,
    @StringRes body: Int,
    @StringRes positiveButton: Int,
    @StringRes negativeButton: Int = 0,
    @ColorRes positiveColor: Int = R.color.orgDataAccentColor,
    @ColorRes negativeColor: Int = R.color.orgDataAccentColor,
    positiveAction: ((MaterialDialog, DialogAction) -> Unit)? = null,
    negativeAction: ((MaterialDialog, DialogAction) -> Unit)? = null
) {
    // A null receiver shows nothing. Both button actions are optional, and a missing action means
    // a tap runs no callback.
    this?.let { context ->
        MaterialDialog.Builder(context)
            .title(title)
            .content(body)
            .positiveText(positiveButton)
            .onPositive { dialog, action -> positiveAction?.invoke(dialog, action) }
            .negativeText(negativeButton)
            .onNegative { dialog, action -> negativeAction?.invoke(dialog, action) }
            .positiveColor(context.getColor(positiveColor))
            .negativeColor(context.getColor(negativeColor))
            .show()
    }
}

/**
 * Null-safe: calling this on a null view does nothing.
 */
fun android.view.View?.show() {
    this?.visibility = android.view.View.VISIBLE
}

/**
 * Shows the given ViewGroup.
 */
fun showViewGroup(vararg views: android.view.View) {
    views.forEach { v ->
        v.show()
    }
}

/**
 * Only ModalMessage and CardMessage are copied. A modal uses its imageData and a card its
 * landscape image. Any other message type returns a BMInAppMessage with no fields set here.
 */
fun InAppMessage.toBMInAppMessage(): BMInAppMessage {
    val bmInAppMessage = BMInAppMessage()
    if (this is ModalMessage) {
        bmInAppMessage.dialogTitle = this.title.text ?: ""
        bmInAppMessage.dialogBody = this.body?.text ?: ""
        bmInAppMessage.imageUrl = this.imageData?.imageUrl ?: ""
        bmInAppMessage.primaryButtonText = this.action?.button?.text?.text
    } else if (this is CardMessage) {
        bmInAppMessage.dialogTitle = this.title.text ?: ""
        bmInAppMessage.dialogBody = this.body?.text ?: ""
        bmInAppMessage.imageUrl = this.landscapeImageData?.imageUrl ?: ""
        bmInAppMessage.primaryButtonText = this.primaryAction.button?.text?.text
    }
    return bmInAppMessage
}

/**
 * Always runs the callback on the main thread, whatever thread calls this. Each call creates a new
 * Handler and keeps no reference, so the post cannot be cancelled.
 */
fun postDelay(delay: Long, call: () -> Unit) {
    val mainLooper = Looper.getMainLooper()
    val handler = Handler(mainLooper)
    handler.postDelayed({ call() }, delay)
}

/**
 * The drawer is five times the action bar height, so 56 gives 280. The receiver is not used.
 */
@Suppress("NOTHING_TO_INLINE")
inline fun Context.navigationDrawerWidth(actionBarHeight: Int): Int {
    return actionBarHeight * 5
}
