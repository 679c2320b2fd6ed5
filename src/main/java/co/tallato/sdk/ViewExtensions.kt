/*
 * Switches a view between VISIBLE and GONE, so hidden views free their layout space.
 */
package co.tallato.sdk

import android.view.View

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

@JvmName("showView")
fun show(view: View) = view.show()

@JvmName("hideView")
fun hide(view: View) = view.hide()
