// Stand-in for material-dialogs 0.9, which is served only on the old support library: the builder
// calls that the app makes, shown as an androidx AlertDialog.
package com.afollestad.materialdialogs

import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import androidx.annotation.StringRes
import androidx.appcompat.app.AlertDialog

/**
 * Builds an androidx AlertDialog from the settings the Builder collected, then binds the buttons
 * inside the show listener, because AlertDialog's getButton gives null before the dialog is shown.
 * For each button, the Builder's own onPositive, onNegative or onNeutral callback is used first,
 * and the older ButtonCallback is the fallback. Every click runs that callback and then dismisses
 * the dialog.
 */
class MaterialDialog private constructor(builder: Builder) {

    private val dialog: AlertDialog

    init {
        val alert = AlertDialog.Builder(builder.context)
            .setTitle(builder.title)
            .setMessage(builder.content)
            .setCancelable(builder.cancelable)
            .setIcon(builder.icon)
        builder.positiveText?.let { alert.setPositiveButton(it, null) }
        builder.negativeText?.let { alert.setNegativeButton(it, null) }
        builder.neutralText?.let { alert.setNeutralButton(it, null) }
        builder.progress?.let { (indeterminate, max) ->
            val style = if (indeterminate) android.R.attr.progressBarStyle else android.R.attr.progressBarStyleHorizontal
            alert.setView(ProgressBar(builder.context, null, style).also { it.isIndeterminate = indeterminate; it.max = max })
        }
        dialog = alert.create()
        val buttonCallback = builder.buttonCallback
        dialog.setOnShowListener {
            builder.titleColor?.let { dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.setTextColor(it) }
            bindButton(DialogInterface.BUTTON_POSITIVE, DialogAction.POSITIVE, builder.positiveColor,
                builder.onPositive ?: buttonCallback?.let { SingleButtonCallback { dialog, _ -> it.onPositive(dialog) } })
            bindButton(DialogInterface.BUTTON_NEGATIVE, DialogAction.NEGATIVE, builder.negativeColor,
                builder.onNegative ?: buttonCallback?.let { SingleButtonCallback { dialog, _ -> it.onNegative(dialog) } })
            bindButton(DialogInterface.BUTTON_NEUTRAL, DialogAction.NEUTRAL, builder.neutralColor,
                builder.onNeutral ?: buttonCallback?.let { SingleButtonCallback { dialog, _ -> it.onNeutral(dialog) } })
        }
    }

    // The callback runs on a click and the dialog closes after it, as the library's auto-dismiss does
    private fun bindButton(which: Int, action: DialogAction, color: Int?, callback: SingleButtonCallback?) {
        val button = dialog.getButton(which) ?: return
        color?.let { button.setTextColor(it) }
        button.setOnClickListener {
            callback?.onClick(this, action)
            dismiss()
        }
    }

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    fun cancel() = dialog.cancel()

    fun hide() = dialog.hide()

    /** The view that shows the content text. */
    val contentView: TextView? get() = dialog.findViewById(android.R.id.message)
    val isShowing: Boolean get() = dialog.isShowing

    /** The button of the action; null until the dialog has been shown. */
    fun getActionButton(which: DialogAction): Button? = dialog.getButton(when (which) {
        DialogAction.POSITIVE -> DialogInterface.BUTTON_POSITIVE
        DialogAction.NEGATIVE -> DialogInterface.BUTTON_NEGATIVE
        DialogAction.NEUTRAL -> DialogInterface.BUTTON_NEUTRAL
    })

    fun interface SingleButtonCallback {
        fun onClick(dialog: MaterialDialog, which: DialogAction)
    }

    /** The older form of the button callbacks: one object for all three buttons. */
    abstract class ButtonCallback {
        open fun onPositive(dialog: MaterialDialog) {}
        open fun onNegative(dialog: MaterialDialog) {}
        open fun onNeutral(dialog: MaterialDialog) {}
    }

    class Builder(val context: Context) {
        internal var title: CharSequence? = null
        internal var content: CharSequence? = null
        internal var positiveText: CharSequence? = null
        internal var negativeText: CharSequence? = null
        internal var neutralText: CharSequence? = null
        internal var icon: Drawable? = null
        internal var titleColor: Int? = null
        internal var positiveColor: Int? = null
        internal var negativeColor: Int? = null
        internal var neutralColor: Int? = null
        internal var buttonCallback: ButtonCallback? = null
        internal var cancelable = true
        internal var onPositive: SingleButtonCallback? = null
        internal var onNegative: SingleButtonCallback? = null
        internal var onNeutral: SingleButtonCallback? = null
        internal var progress: Pair<Boolean, Int>? = null

        private fun text(@StringRes res: Int): CharSequence? = if (res == 0) null else context.getText(res)

        fun title(@StringRes res: Int) = apply { title = text(res) }
        fun title(text: CharSequence) = apply { title = text }
        fun content(@StringRes res: Int) = apply { content = text(res) }
        fun content(text: CharSequence) = apply { content = text }
        fun positiveText(@StringRes res: Int) = apply { positiveText = text(res) }
        fun positiveText(text: CharSequence) = apply { positiveText = text }
        fun negativeText(@StringRes res: Int) = apply { negativeText = text(res) }
        fun negativeText(text: CharSequence) = apply { negativeText = text }
        fun neutralText(@StringRes res: Int) = apply { neutralText = text(res) }
        fun neutralText(text: CharSequence) = apply { neutralText = text }
        fun icon(icon: Drawable) = apply { this.icon = icon }
        fun titleColor(color: Int) = apply { titleColor = color }
        fun positiveColor(color: Int) = apply { positiveColor = color }
        fun negativeColor(color: Int) = apply { negativeColor = color }
        fun neutralColor(color: Int) = apply { neutralColor = color }
        fun callback(callback: ButtonCallback) = apply { buttonCallback = callback }
        /**
         * This stub ignores the behavior and returns the builder unchanged, unlike
         * material-dialogs, which uses it to decide whether the action buttons stack.
         */
        fun stackingBehavior(behavior: StackingBehavior) = this
        fun cancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }
        fun onPositive(callback: SingleButtonCallback) = apply { onPositive = callback }
        fun onNegative(callback: SingleButtonCallback) = apply { onNegative = callback }
        fun onNeutral(callback: SingleButtonCallback) = apply { onNeutral = callback }
        /** A progress bar under the content: a spinner when indeterminate, else a bar up to max. */
        fun progress(indeterminate: Boolean, max: Int) = apply { progress = indeterminate to max }
        fun build() = MaterialDialog(this)
        fun show() = build().also { it.show() }
    }
}
