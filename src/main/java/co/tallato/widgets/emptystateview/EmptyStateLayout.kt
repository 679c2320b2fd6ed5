package co.tallato.widgets.emptystateview

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

import co.tallato.widgets.util.hide
import co.tallato.widgets.util.show

import org.octa.tallato.R

/**
 * Holds a screen's content and shows over it a loading or error state: an image, a title and a
 * description.
 */
class EmptyStateLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val stateView: View = LayoutInflater.from(context).inflate(R.layout.view_empty_state, this, false)

    fun showContent() = show(State.CONTENT, 0, null, null)

    fun showLoading(@DrawableRes drawableResourceId: Int, title: String) = show(State.LOADING, drawableResourceId, title, null)

    fun showError(@DrawableRes drawableResourceId: Int, @StringRes title: Int, description: String?) =
        show(State.ERROR, drawableResourceId, context.getString(title), description)

    fun showLoading(@DrawableRes drawableResourceId: Int, @StringRes title: Int) = showLoading(drawableResourceId, context.getString(title))

    fun showError(@DrawableRes drawableResourceId: Int, @StringRes title: Int, @StringRes description: Int) =
        showError(drawableResourceId, title, context.getString(description))

    /** The spinner alone. */
    fun showLoading() = show(State.LOADING, 0, null, null)

    /** An error with a button labelled [buttonText] that runs [buttonClick]. */
    fun showError(@DrawableRes drawableResourceId: Int, title: String?, description: String?, buttonText: String,
                  buttonClick: (View) -> Unit) =
        show(State.ERROR, drawableResourceId, title, description, buttonText, buttonClick)

    /** An error with a button labelled [buttonText] that runs [action], all from string ids. */
    fun showError(@DrawableRes drawableResourceId: Int, @StringRes title: Int, @StringRes description: Int,
                  @StringRes buttonText: Int, action: (View) -> Unit) =
        showError(drawableResourceId, context.getString(title), context.getString(description), context.getString(buttonText), action)

    /** A notice in place of the content: an image and a description. */
    fun showEmpty(@DrawableRes drawableResourceId: Int, @StringRes description: Int) =
        show(State.ERROR, drawableResourceId, null, context.getString(description))

    fun showEmpty(@DrawableRes drawableResourceId: Int, description: String) =
        show(State.ERROR, drawableResourceId, null, description)

    /** A notice in place of the content: an image, a title and a description. */
    fun showEmpty(@DrawableRes drawableResourceId: Int, title: String, description: String?) =
        show(State.ERROR, drawableResourceId, title, description)

    fun showEmpty(@DrawableRes drawableResourceId: Int, @StringRes title: Int, @StringRes description: Int) =
        showEmpty(drawableResourceId, context.getString(title), context.getString(description))

    /** A notice in place of the content, with a button labelled [buttonText] that runs [action]. */
    fun showEmpty(@DrawableRes drawableResourceId: Int, title: String, description: String?, buttonText: String,
                  action: () -> Unit) =
        show(State.ERROR, drawableResourceId, title, description, buttonText) { action() }

    /** A success notice in place of the content, with a button labelled [actionBtnText] that runs [action]. */
    fun showSuccess(@DrawableRes imageDrawable: Int, titleText: String, contentText: String?, actionBtnText: String,
                    action: () -> Unit) =
        showEmpty(imageDrawable, titleText, contentText, actionBtnText, action)

    /** A notice in place of the content with a button labelled [errorButtonText] that runs [errorClickListener]. */
    fun show(@DrawableRes drawable: Int, title: String, content: String?, errorButtonText: String, errorClickListener: () -> Unit) =
        show(State.ERROR, drawable, title, content, errorButtonText) { errorClickListener() }

    fun show(state: State, @DrawableRes drawable: Int, title: String?, description: String?,
                     buttonText: String? = null, action: ((View) -> Unit)? = null) {
        if (state == State.CONTENT) {
            stateView.hide()
            return
        }
        // Added last, so it covers the content (and takes its touches).
        if (stateView.parent == null) {
            addView(stateView)
        }
        stateView.show()
        stateView.findViewById<ImageView>(R.id.emptyStateImage).setImageResource(drawable)
        stateView.findViewById<ProgressBar>(R.id.emptyStateProgress).visibility = if (state == State.LOADING) View.VISIBLE else View.GONE
        stateView.findViewById<TextView>(R.id.emptyStateTitle).text = title
        stateView.findViewById<TextView>(R.id.emptyStateDescription).apply {
            text = description
            visibility = if (description.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        stateView.findViewById<Button>(R.id.emptyStateButton).apply {
            text = buttonText
            setOnClickListener { action?.invoke(it) }
            visibility = if (action == null) View.GONE else View.VISIBLE
        }
    }
}
