/*
 * Plugs a read-only text row into the form list. The delegate takes a field when the validator's
 * text check accepts it and inflates formly_text_item for it. On each bind the holder shows that
 * field's label.
 */
package co.tallato.formly.adapterdelegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import co.tallato.R.id
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.helpers.ConfHelper
import org.octa.tallato.R

/**
 * A line of text in the form (its label).
 */
class TextAdapterDelegate(
    confHelper: ConfHelper,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean =
        formlyDelegatesValidator.textAdapterDelegate(formly)

    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder =
        TextViewHolder(layoutInflater.inflate(R.layout.formly_text_item, parent, false))

    class TextViewHolder(private val view: View) : FormlyViewHolder(view) {
        override fun onBind(formly: Formly?, forms: MutableList<Formly>) {
            // A null field or missing templateOptions sets null text, which shows empty. A
            // recycled row therefore never keeps the previous field's label.
            view.findViewById<TextView>(id.formlyText).text = formly?.templateOptions?.label
        }
    }
}
