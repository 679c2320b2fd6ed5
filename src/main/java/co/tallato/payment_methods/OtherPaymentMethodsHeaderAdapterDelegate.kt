/*
 * Renders the heading row that sits among the payment methods in the list. It has no state and no
 * callback, and it only inflates its layout for OtherPaymentsHeader items.
 */
package co.tallato.payment_methods

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.OtherPaymentsHeader

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

import org.octa.tallato.R

class OtherPaymentMethodsHeaderAdapterDelegate: AdapterDelegate<List<PaymentMethod>>() {

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.other_payment_methods_header_item, parent, false)
        return OtherPaymentMethodsHeaderViewHolder(view)
    }

    override fun isForViewType(items: List<PaymentMethod>, position: Int): Boolean {
        // The header is a list item of its own, so it appears wherever an OtherPaymentsHeader sits
        // in the items.
        return items[position] is OtherPaymentsHeader
    }

    // The header has nothing to bind
    override fun onBindViewHolder(items: List<PaymentMethod>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
    }

    /**
     * Holds nothing beyond the inflated view.
     */
    class OtherPaymentMethodsHeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
