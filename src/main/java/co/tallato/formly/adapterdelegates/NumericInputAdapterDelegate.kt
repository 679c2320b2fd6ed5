/*
 * Shows number inputs by reusing the plain text input holder and layout, only switching the
 * keyboard to digits. Edits go out on textChanges like any other input.
 */
package co.tallato.formly.adapterdelegates

import android.text.InputType
import android.util.Pair
import android.view.LayoutInflater
import android.view.ViewGroup
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.helpers.ConfHelper
import org.octa.tallato.R
import rx.subjects.PublishSubject

/**
 * Number field.
 */
class NumericInputAdapterDelegate(
    confHelper: ConfHelper,
    private val textChanges: PublishSubject<Pair<Formly, String>>,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean =
        formlyDelegatesValidator.numericInputAdapterDelegate(formly)

    /**
     * The input type is set once when the holder is created, not on each bind.
     */
    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder =
        EditTextAdapterDelegate.EditTextViewHolder(layoutInflater.inflate(R.layout.formly_input_item, parent, false), textChanges, confHelper)
            .apply { editText()?.inputType = InputType.TYPE_CLASS_NUMBER }
}
