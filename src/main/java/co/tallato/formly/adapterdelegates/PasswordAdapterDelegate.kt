/*
 * Shows password-keyed inputs with the plain input layout, masked and with a show/hide toggle. Its
 * holder extends the text input holder and overrides equalityError to report a mismatch on the
 * field's TextInputLayout.
 */
package co.tallato.formly.adapterdelegates

import android.text.InputType
import android.util.Pair
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.helpers.ConfHelper
import com.google.android.material.textfield.TextInputLayout
import org.octa.tallato.R
import rx.subjects.PublishSubject

/**
 * Password field: hidden text with a toggle to show it.
 */
class PasswordAdapterDelegate(
    confHelper: ConfHelper,
    private val textChanges: PublishSubject<Pair<Formly, String>>,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean =
        formlyDelegatesValidator.passwordAdapterDelegate(formly)

    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder =
        PasswordViewHolder(layoutInflater.inflate(R.layout.formly_input_item, parent, false), textChanges, confHelper)

    /**
     * A nested class rather than an inner one: it needs no delegate state, because textChanges and
     * confHelper are passed in.
     */
    class PasswordViewHolder(
        view: View,
        textChanges: PublishSubject<Pair<Formly, String>>,
        confHelper: ConfHelper
    ) : EditTextAdapterDelegate.EditTextViewHolder(view, textChanges, confHelper) {

        init {
            // TYPE_TEXT_VARIATION_PASSWORD takes effect only combined with TYPE_CLASS_TEXT, hence
            // the or.
            editText()?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            // The end icon switches the masking on and off.
            textInputLayout()?.endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        }

        override fun equalityError() {
            // Does nothing when there is no layout; otherwise it shows
            // sign_up_password_equality_error.
            textInputLayout()?.let { it.error = it.resources.getString(R.string.sign_up_password_equality_error) }
        }
    }
}
