/*
 * Makes one row for each entry of subscriptionList. onBindViewHolder passes the entry to bind,
 * which sets the name, labels the button, colours it with the theme accent and wires the click.
 * The list is public and mutable, and the adapter reads it live. After a change, RecyclerView must
 * be notified before the rows show it.
 */
package co.tallato.subscriptions

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.subscriptions.Subscriptions

import org.octa.tallato.R

/**
 * The subscriptions, each with its name and a button (labelled [cancelButtonText]) that hands it to
 * [onItemClick].
 */
class SubscriptionsAdapter(
    private val confHelper: ConfHelper,
    val subscriptionList: MutableList<Subscriptions>,
    private val cancelButtonText: String,
    private val onItemClick: (Subscriptions) -> Unit
) : RecyclerView.Adapter<SubscriptionsAdapter.SubscriptionViewHolder>() {

    override fun getItemCount() = subscriptionList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        SubscriptionViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.subscription_item, parent, false))

    override fun onBindViewHolder(holder: SubscriptionViewHolder, position: Int) = holder.bind(subscriptionList[position])

    /**
     * The holder is an inner class so that bind can reach the adapter's cancelButtonText,
     * confHelper and onItemClick.
     */
    inner class SubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(subscription: Subscriptions) {
            itemView.findViewById<TextView>(R.id.subscriptionNameTextView).text = subscription.productName
            itemView.findViewById<Button>(R.id.subscriptionCancelButton).apply {
                text = cancelButtonText
                setTextColor(confHelper.getDataThemeAccentColor())
                // The listener is set again on every bind, so a recycled row always reports the
                // subscription it shows now.
                setOnClickListener { onItemClick(subscription) }
            }
        }
    }
}
