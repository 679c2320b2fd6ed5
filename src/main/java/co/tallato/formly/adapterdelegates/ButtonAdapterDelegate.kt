/*
 * Shows a form's button row. The delegate claims the fields that FormlyDelegatesValidator calls
 * buttons and inflates formly_button_item. Its holder paints the button in the theme's accent
 * color and publishes the bound field on each click. A screen waiting on that click can call
 * showLoading and hideLoading on the holder to swap the button for its progress bar and back.
 */
package co.tallato.formly.adapterdelegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ProgressBar
import co.tallato.R.id
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.formly.adapter.viewholder.LoadingViewHolder
import co.tallato.helpers.ConfHelper
import org.octa.tallato.R
import rx.subjects.PublishSubject

/**
 * The form's button (e.g. sign up); a click publishes its field on [buttonClicks].
 */
class ButtonAdapterDelegate(
    confHelper: ConfHelper,
    private val buttonClicks: PublishSubject<Formly>,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    /**
     * Position and list are ignored; only the field's type decides.
     */
    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean =
        formlyDelegatesValidator.buttonAdapterDelegate(formly)

    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder =
        ButtonViewHolder(layoutInflater.inflate(R.layout.formly_button_item, parent, false), buttonClicks, confHelper)

    /** While loading, the button gives way to a spinner. */
    class ButtonViewHolder(
        private val view: View,
        private val buttonClicks: PublishSubject<Formly>,
        private val confHelper: ConfHelper
    ) : FormlyViewHolder(view), LoadingViewHolder {

        // A getter, so the view is looked up on every access rather than cached.
        private val button: Button get() = view.findViewById(id.formlyButton)

        override fun onBind(formly: Formly?, forms: MutableList<Formly>) {
            button.text = formly?.templateOptions?.label
            // The color is taken from ConfHelper on every bind, overriding the layout's
            // background.
            button.setBackgroundColor(confHelper.dataThemeAccentColor)
            // Replaced on every bind, so a recycled row publishes the field it now shows; a null
            // field gives a listener that does nothing.
            button.setOnClickListener { formly?.let { buttonClicks.onNext(it) } }
        }

        override fun showLoading() {
            // INVISIBLE rather than GONE keeps the button's space, so the row keeps its height
            // while the spinner shows.
            button.visibility = View.INVISIBLE
            view.findViewById<ProgressBar>(id.formlyButtonProgress).visibility = View.VISIBLE
        }

        override fun hideLoading() {
            button.visibility = View.VISIBLE
            // GONE here, so the hidden progress bar takes no space.
            view.findViewById<ProgressBar>(id.formlyButtonProgress).visibility = View.GONE
        }
    }
}
