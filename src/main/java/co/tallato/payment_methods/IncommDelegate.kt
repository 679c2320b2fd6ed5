/*
 * Displays the Incomm cash-at-store entry in the payment-method list. isForViewType claims Incomm
 * items, onCreateViewHolder inflates the row, and onBindViewHolder fills the title with the
 * configured minimum and maximum amounts, wires the click and sets the radio button. A click
 * replaces the selection list with the tapped method, passes it to the callback and checks the
 * row's button. With default selection on, binding shows the button checked according to the
 * item's default flag; otherwise it hides the button.
 */
package co.tallato.payment_methods

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import co.tallato.R
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.Incomm

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class IncommDelegate(private val confHelper: ConfHelper, private val callback: PaymentsAdapter.Callback, val isSelectDefaultPaymentMethod: Boolean) : AdapterDelegate<List<PaymentMethod>>() {

    /**
     * One list for the delegate, shared by all its rows; each click empties it and then adds the
     * tapped method, so after a click it holds exactly one entry.
     */
    private val selectedPaymentMethods = ArrayList<PaymentMethod>()
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(org.octa.tallato.R.layout.incomm_item, parent, false)
        return IncommViewHolder(view)
    }

    override fun isForViewType(items: List<PaymentMethod>, position: Int): Boolean {
        return items[position] is Incomm
    }

    override fun onBindViewHolder(items: List<PaymentMethod>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {
        with(holder as IncommDelegate.IncommViewHolder) {
            // The string resource is used as a format that takes the minimum, then the maximum,
            // each already formatted with the currency symbol by the configuration helper.
            val titleCash = String.format(holder.itemView.context.getString(org.octa.tallato.R.string.payment_pay_cash_at_store),
                    confHelper.getConfigurationPurchaseOptionsCurrencySymbol(confHelper.getIncommMinValue(), true),
                    confHelper.getConfigurationPurchaseOptionsCurrencySymbol(confHelper.getIncommMaxValue(), true))

            // The same two amounts go into a separate announcement string, which becomes the
            // title's content description for accessibility services while the visible text uses
            // the title string.
            val contentDescription = String.format(holder.itemView.context.getString(org.octa.tallato.R.string.payment_pay_cash_at_store_announcement),
                    confHelper.getConfigurationPurchaseOptionsCurrencySymbol(confHelper.getIncommMinValue(), true),
                    confHelper.getConfigurationPurchaseOptionsCurrencySymbol(confHelper.getIncommMaxValue(), true))

            holder.itemView.findViewById<TextView>(R.id.textViewIncommTitle).contentDescription = contentDescription
            holder.itemView.findViewById<TextView>(R.id.textViewIncommTitle).text = titleCash

            holder.itemView.findViewById<ConstraintLayout>(R.id.constraintLayoutIncommItem).setOnClickListener {
                selectedPaymentMethods.clear()
                selectedPaymentMethods.add(items[position])
                callback.onSelectPaymentMethods(selectedPaymentMethods)
                holder.itemView.findViewById<RadioButton>(R.id.radioButtonSelectMethod).isChecked = true
            }

            if (isSelectDefaultPaymentMethod) {
                with(itemView.findViewById<RadioButton>(R.id.radioButtonSelectMethod)) {
                    visibility = View.VISIBLE
                    // The cast holds because isForViewType only accepts Incomm; a null default
                    // counts as false.
                    isChecked = (items[position] as Incomm).default ?: false
                }
            } else {
                with(itemView.findViewById<RadioButton>(R.id.radioButtonSelectMethod)) {
                    visibility = View.GONE
                }
            }
        }
    }


    /**
     * As an inner class, each holder keeps a reference to its enclosing delegate.
     */
    inner class IncommViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
