/*
 * Displays DotPay entries in a payment-method list built from AdapterDelegates. The adapter calls
 * isForViewType to decide which rows belong here, then onCreateViewHolder inflates the row and
 * onBindViewHolder styles it, wires its click and sets its radio button. A click records the
 * tapped method in the shared selection list, reports it through the callback and checks the row's
 * radio button. When default selection is on, binding shows that button checked according to the
 * method's default flag; otherwise it hides the button.
 */
package co.tallato.payment_methods

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import co.tallato.R
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.DotPay

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class DotPayAdapterDelegate(private val confHelper: ConfHelper, private val callback: PaymentsAdapter.Callback, val isSelectDefaultPaymentMethod: Boolean) : AdapterDelegate<List<PaymentMethod>>() {

    /**
     * One list per delegate, shared by every row it binds. Each click replaces its contents with the
     * tapped method, and the whole list goes to the callback each time.
     */
    private val selectedPaymentMethods = ArrayList<PaymentMethod>()

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(org.octa.tallato.R.layout.dot_pay_item, parent, false)
        return DotPayViewHolder(view)
    }

    override fun isForViewType(items: List<PaymentMethod>, position: Int): Boolean {
        // Only DotPay items match, which is what lets onBindViewHolder cast the item to DotPay
        // without a check.
        return items[position] is DotPay
    }

    override fun onBindViewHolder(items: List<PaymentMethod>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        with(holder as DotPayViewHolder) {
            with (itemView.findViewById<LinearLayout>(R.id.linearLayoutForeground)) {
                // The row's foreground takes the theme background colour from the configuration
                // helper on every bind.
                setBackgroundColor(confHelper.getDataThemeBackgroundColor())
            }
            // The listener is replaced on each bind, so a recycled holder acts on the item and
            // position it was last bound to.
            holder.itemView.findViewById<LinearLayout>(R.id.linearLayoutForeground).setOnClickListener {
                selectedPaymentMethods.clear()
                selectedPaymentMethods.add(items[position])
                callback.onSelectPaymentMethods(selectedPaymentMethods)
                holder.itemView.findViewById<RadioButton>(R.id.radioButtonSelectMethod).isChecked = true
            }

            if (isSelectDefaultPaymentMethod) {
                with(itemView.findViewById<RadioButton>(R.id.radioButtonSelectMethod)) {
                    visibility = View.VISIBLE
                    // A null default flag counts as false, leaving the button unchecked.
                    isChecked = (items[position] as DotPay).default ?: false
                }
            } else {
                with(itemView.findViewById<RadioButton>(R.id.radioButtonSelectMethod)) {
                    // With default selection off, the radio button takes no space in the row.
                    visibility = View.GONE
                }
            }
        }
    }

    class DotPayViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
