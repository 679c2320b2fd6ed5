package co.tallato.authentication.delete_account

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/** A row of OrgAdapter: up to two organization names. */
class OrgViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
