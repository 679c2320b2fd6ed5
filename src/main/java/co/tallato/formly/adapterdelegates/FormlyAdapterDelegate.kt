/*
 * Base for every Formly row delegate. It adapts the AdapterDelegates library's list-based API to
 * one field at a time, asking subclasses whether a field is theirs and for a typed holder. It then
 * binds each holder with its field and the whole list.
 */
package co.tallato.formly.adapterdelegates

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.tallato.domain.model.authentication.Formly
import co.tallato.formly.adapter.viewholder.FormlyViewHolder
import co.tallato.helpers.ConfHelper
import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

/**
 * The rows of one kind of Formly field: which fields they show, and their view holder.
 */
abstract class FormlyAdapterDelegate(protected val confHelper: ConfHelper) : AdapterDelegate<MutableList<Formly>>() {

    abstract fun isFormlyForType(formly: Formly?, position: Int, items: MutableList<Formly>): Boolean

    abstract fun onCreateFormlyViewHolder(layoutInflater: LayoutInflater, parent: ViewGroup): FormlyViewHolder

    /**
     * Passes the field at this position; a position outside the list makes the lookup throw.
     */
    override fun isForViewType(items: MutableList<Formly>, position: Int): Boolean =
        isFormlyForType(items[position], position, items)

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        onCreateFormlyViewHolder(LayoutInflater.from(parent.context), parent)

    /**
     * Payloads are ignored, so a partial update rebinds the whole row. The cast holds because
     * onCreateViewHolder only ever creates FormlyViewHolders.
     */
    override fun onBindViewHolder(items: MutableList<Formly>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        (holder as FormlyViewHolder).onBind(items[position], items)
    }
}
