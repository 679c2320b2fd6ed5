package co.tallato.widgets.util

import android.content.Context
import android.view.View

import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.afollestad.materialdialogs.DialogAction
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.textfield.TextInputEditText

/**
 * Shows [fragment] in the container [containerId] in place of the one there; with [addToBackStack],
 * Back brings the earlier one back (the back stack entry is named after the fragment's class).
 */
fun AppCompatActivity.replaceFragment(fragment: Fragment, @IdRes containerId: Int, addToBackStack: Boolean = false) {
    supportFragmentManager.beginTransaction().replace(containerId, fragment)
        .apply { if (addToBackStack) addToBackStack(fragment.javaClass.simpleName) }
        .commit()
}

@JvmName("replaceFragmentOf")
fun replaceFragment(activity: AppCompatActivity, fragment: Fragment, @IdRes containerId: Int, addToBackStack: Boolean = false) =
    activity.replaceFragment(fragment, containerId, addToBackStack)

/**
 * Shows [fragment] in the container [containerId] over the one there; with [addToBackStack], Back
 * takes it away again.
 */
fun AppCompatActivity.addFragment(fragment: Fragment, @IdRes containerId: Int, addToBackStack: Boolean = false) {
    supportFragmentManager.beginTransaction().add(containerId, fragment)
        .apply { if (addToBackStack) addToBackStack(null) }
        .commit()
}

@JvmName("addFragmentOf")
fun addFragment(activity: AppCompatActivity, fragment: Fragment, @IdRes containerId: Int, addToBackStack: Boolean = false) =
    activity.addFragment(fragment, containerId, addToBackStack)

/**
 * The fragment's view model of type [T]; the first time, it is the one [provider] gives (e.g. the
 * app component's getter), and it is kept for the fragment from then on.
 */
inline fun <reified T : ViewModel> Fragment.createViewModel(crossinline provider: () -> T): T =
    ViewModelProvider(this, object : ViewModelProvider.Factory {
        @Suppress("UNCHECKED_CAST")
        override fun <VM : ViewModel> create(modelClass: Class<VM>): VM = provider() as VM
    }).get(T::class.java)

/** Runs [call] on [fragment]'s view after [delay] ms (the fragment's own postDelay). */
fun postDelay(fragment: Fragment, delay: Long, call: () -> Unit) = fragment.postDelay(delay, call)

/** Announces [text] for TalkBack (Context.announce). */
fun announce(context: Context, text: String) = context.announce(text)

/** Shows these views (the vararg showViewGroup). */
fun Array<out View>.showViewGroup() = showViewGroup(*this)

/** Hides these views (the vararg hideViewGroup). */
fun Array<out View>.hideViewGroup() = hideViewGroup(*this)

fun setCursorForEditTextInAccessibilityMode(fragmentContext: Context?, textInputEditTextList: List<TextInputEditText>) =
    fragmentContext.setCursorForEditTextInAccessibilityMode(textInputEditTextList)

/**
 * A dialog with a title, a message and two buttons, each button running its action.
 */
fun showMaterialDialog(
    context: Context,
    @StringRes title: Int,
    @StringRes message: Int,
    @StringRes positiveButtonText: Int,
    @StringRes negativeButtonText: Int,
    onPos: (MaterialDialog, DialogAction) -> Unit,
    onNeg: (MaterialDialog, DialogAction) -> Unit
) {
    MaterialDialog.Builder(context)
        .title(title)
        .content(message)
        .positiveText(positiveButtonText)
        .negativeText(negativeButtonText)
        .onPositive { dialog, which -> onPos(dialog, which) }
        .onNegative { dialog, which -> onNeg(dialog, which) }
        .show()
}
