package co.tallato.init_fare_capping

import androidx.recyclerview.widget.DiffUtil

import co.tallato.domain.model.init_fare_capping.InitFareCapping

/**
 * A fare cap is known by its name; its contents are the same when every field is.
 */
class InitFareCappingDiffCallback : DiffUtil.ItemCallback<InitFareCapping>() {
    override fun areItemsTheSame(oldItem: InitFareCapping, newItem: InitFareCapping): Boolean =
        oldItem.name == newItem.name

    override fun areContentsTheSame(oldItem: InitFareCapping, newItem: InitFareCapping): Boolean =
        oldItem == newItem
}
