/*
 * Plugs a switch row into the form list. The delegate takes a field when the validator's switch
 * check accepts it and inflates formly_switch_item for it. On each bind the holder sets the
 * switch's text and checked state from that field.
 */
package co.tallato.formly.adapterdelegates

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import co.tallato.R.id
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.helpers.ConfHelper
import org.octa.tallato.R

/**
 * A switch with the field's label, on when the field's defaultValue is true.
 */
class SwitchAdapterDelegate(
    confHelper: ConfHelper,
    private val formlyDelegatesValidator: FormlyDelegatesValidator
) : FormlyAdapterDelegate(confHelper) {

    override fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean =
        formlyDelegatesValidator.switchAdapterDelegate(formly)

    override fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder =
        SwitchViewHolder(layoutInflater.inflate(R.layout.formly_switch_item, parent, false))

    class SwitchViewHolder(private val view: View) : FormlyViewHolder(view) {
        override fun onBind(formly: Formly?, forms: MutableList<Formly>) {
            view.findViewById<SwitchCompat>(id.formlySwitch).apply {
                text = formly?.templateOptions?.label
                // A null field, a missing default or any value other than true leaves the switch
                // off. Binding sets the state every time, so a recycled row does not keep an
                // earlier field's state.
                isChecked = formly?.defaultValue == true
            }
        }
    }
}
