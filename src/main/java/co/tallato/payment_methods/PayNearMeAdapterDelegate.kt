/*
 * Displays PayNearMe entries in the payment-method list. isForViewType claims PayNearMe items,
 * onCreateViewHolder inflates the row, and onBindViewHolder applies the theme colour, wires the
 * click and sets the radio button. A tap replaces the shared selection with the tapped method,
 * reports it through the callback and checks the row's button. In default selection mode the
 * button is shown checked according to the item's default flag; otherwise it is hidden.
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
import co.tallato.sdk.post_body.PayNearMe

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

class PayNearMeAdapterDelegate(private val confHelper: ConfHelper, private val callback: PaymentsAdapter.Callback, val isSelectDefaultPaymentMethod: Boolean) : AdapterDelegate<List<PaymentMethod>>() {

    /**
     * One list per delegate instance, shared across its rows. Each click replaces its contents with
     * the tapped method and passes the list to the callback.
     */
    private val selectedPaymentMethods = ArrayList<PaymentMethod>()
    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(org.octa.tallato.R.layout.pay_near_me_item, parent, false)
        return PayNearMeViewHolder(view)
    }

    override fun isForViewType(items: List<PaymentMethod>, position: Int): Boolean {
        return items[position] is PayNearMe
    }

    override fun onBindViewHolder(items: List<PaymentMethod>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        with(holder as PayNearMeViewHolder) {
            // The colour comes from the configuration helper on each bind and is applied to the
            // foreground layout only.
            holder.itemView.findViewById<LinearLayout>(R.id.linearLayoutForeground).setBackgroundColor(confHelper.getDataThemeBackgroundColor())
            // Here the whole row view takes the click, not just its foreground layout.
            holder.itemView.setOnClickListener {
                selectedPaymentMethods.clear()
                selectedPaymentMethods.add(items[position])
                callback.onSelectPaymentMethods(selectedPaymentMethods)
                holder.itemView.findViewById<RadioButton>(R.id.radioButtonSelectMethod).isChecked = true
            }

            if (isSelectDefaultPaymentMethod) {
                with(itemView.findViewById<RadioButton>(R.id.radioButtonSelectMethod)) {
                    visibility = View.VISIBLE
                    // The cast holds because only PayNearMe items reach this delegate; a null
                    // default counts as false, so the button starts unchecked.
                    isChecked = (items[position] as PayNearMe).default ?: false
                }
            } else {
                with(itemView.findViewById<RadioButton>(R.id.radioButtonSelectMethod)) {
                    visibility = View.GONE
                }
            }
        }
    }

    class PayNearMeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
