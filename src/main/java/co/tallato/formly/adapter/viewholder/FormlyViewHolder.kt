package co.tallato.formly.adapter.viewholder

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import co.tallato.domain.model.authentication.Formly

/**
 * A row of a Formly form.
 */
abstract class FormlyViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    /**
     * Shows [formly], one of [forms].
     */
    open fun onBind(formly: Formly?, forms: MutableList<Formly>) {}
}
