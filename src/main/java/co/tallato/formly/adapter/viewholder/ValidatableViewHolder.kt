package co.tallato.formly.adapter.viewholder

import android.view.View

/**
 * A row whose input the form checks before it is sent.
 */
abstract class ValidatableViewHolder(view: View) : FormlyViewHolder(view), Validatable
