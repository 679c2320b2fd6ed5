/*
 * Shows the Stripe entries of a payment-method list as RecyclerView rows through the
 * adapter-delegates library. isForViewType picks out Stripe items, and onCreateViewHolder inflates
 * the row. onBindViewHolder then sets the theme background and wires a row click that passes the
 * tapped method to the callback and checks its radio button. It also shows or hides that radio
 * button according to the flag given at construction, and when shown the button starts from the
 * item's own default flag.
 */
package co.tallato.payment_methods

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton

import androidx.recyclerview.widget.RecyclerView

import co.tallato.R.id
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.Stripe

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

import org.octa.tallato.R

class StripeAdapterDelegate(private val confHelper: ConfHelper, private val callback: PaymentsAdapter.Callback, isSelectDefaultPaymentMethod:Boolean)
    : AdapterDelegate<List<PaymentMethod>>() {

    /**
     * Assigned once in init and never reassigned, so every row this delegate binds either shows
     * the radio button or hides it.
     */
    private var selectDefaultPaymentMethod: Boolean
    fun isSelectDefaultPaymentMethod(): Boolean {
        return selectDefaultPaymentMethod
    }

    /**
     * Shared by all rows this delegate binds. Each click replaces its contents, so the callback
     * receives only the method clicked last.
     */
    private val selectedPaymentMethods :ArrayList<PaymentMethod> = arrayListOf()

    init {
        selectDefaultPaymentMethod = isSelectDefaultPaymentMethod
    }


    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder {
        return StripeViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stripe_pay_item, parent, false))
    }

    inner class StripeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /**
     * Indexes items directly, so position must lie within the list; only Stripe items are claimed,
     * other types fall to other delegates.
     */
    override fun isForViewType(items: List<PaymentMethod>, position: Int): Boolean {
        val item = items[position]
        return (item is Stripe)
    }

    override fun onBindViewHolder(items: List<PaymentMethod>, position: Int, holder: RecyclerView.ViewHolder, payloads: MutableList<Any>) {


        // The cast holds because this delegate's onCreateViewHolder only ever builds
        // StripeViewHolder instances.
        val stripeViewHolder = holder as StripeViewHolder

        holder.itemView.findViewById<LinearLayout>(id.linearLayoutForeground).setBackgroundColor(confHelper.dataThemeBackgroundColor)
        // Set again on every bind, so a recycled row reports the item at the position it was last
        // bound to.
        holder.itemView.findViewById<LinearLayout>(id.linearLayoutForeground).setOnClickListener { v ->
            selectedPaymentMethods.clear()
            selectedPaymentMethods.add(items[position])
            callback.onSelectPaymentMethods(selectedPaymentMethods)
            // Only the tapped row's radio is checked here; this listener does not uncheck radios
            // in other rows.
            stripeViewHolder.itemView.findViewById<RadioButton>(id.radioButtonSelectMethod).isChecked=true
        }
        // Both branches set visibility because recycled rows may keep the state of a previous
        // bind.
        if(isSelectDefaultPaymentMethod()){
            stripeViewHolder.itemView.findViewById<RadioButton>(id.radioButtonSelectMethod).visibility=View.VISIBLE
            // For example, an item whose default is true binds with its radio already checked.
            stripeViewHolder.itemView.findViewById<RadioButton>(id.radioButtonSelectMethod).isChecked=(items[position] as Stripe).default
        }else{
            stripeViewHolder.itemView.findViewById<RadioButton>(id.radioButtonSelectMethod).visibility=View.GONE
        }


    }
}
