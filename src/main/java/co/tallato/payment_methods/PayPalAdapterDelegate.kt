/*
 * Draws a PayPal account row in the payment methods list and turns its taps into
 * PaymentsAdapter.Callback calls. The adapter asks isForViewType which rows are PayPal accounts,
 * onCreateViewHolder inflates paypal_item, and onBindViewHolder fills the row and sets its
 * listeners each time a row is bound. Unlike the card rows, it takes no list of already chosen
 * methods, so its radio button only appears in default-choosing mode. The selectedPaymentMethods
 * list is shared by all PayPal rows of this delegate and is cleared on each tap.
 */
package co.tallato.payment_methods

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.BraintreePaypalPaymentMethod

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

import org.octa.tallato.R

/**
 * Adapter delegate for PayPal accounts: the account's email, a delete button unless
 * [hideDelete], and the radio button while choosing the default method.
 */
class PayPalAdapterDelegate(private val confHelper: ConfHelper, private val callback: PaymentsAdapter.Callback,
                            private val hideDelete: Boolean, private val selectDefaultPaymentMethod: Boolean)
    : AdapterDelegate<List<PaymentMethod>>() {

    /** As the other rows keep it: only the method tapped last goes to the callback. */
    private val selectedPaymentMethods: ArrayList<PaymentMethod> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        PayPalViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.paypal_item, parent, false))

    /**
     * Claims only BraintreePaypalPaymentMethod items; cards, wallets and the rest go to their own
     * delegates.
     */
    override fun isForViewType(items: List<PaymentMethod>, position: Int): Boolean = items[position] is BraintreePaypalPaymentMethod

    override fun onBindViewHolder(items: List<PaymentMethod>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        val paypal = items[position] as BraintreePaypalPaymentMethod
        with(holder.itemView) {
            findViewById<TextView>(R.id.textViewPaypalEmail).text = paypal.email
            findViewById<LinearLayout>(R.id.linearLayoutForeground).setBackgroundColor(confHelper.dataThemeBackgroundColor)
            // Listeners are set again on every bind so a recycled row reports the account it now
            // shows.
            findViewById<LinearLayout>(R.id.linearLayoutForeground).setOnClickListener {
                if (selectDefaultPaymentMethod) {
                    callback.onDefaultPaymentMethodSelected(paypal)
                } else {
                    // Clearing first means the callback always gets exactly the one account just
                    // tapped.
                    selectedPaymentMethods.clear()
                    selectedPaymentMethods.add(paypal)
                    callback.onSelectPaymentMethods(selectedPaymentMethods)
                }
                findViewById<RadioButton>(R.id.radioButtonSelectMethod).isChecked = true
            }
            with(findViewById<RadioButton>(R.id.radioButtonSelectMethod)) {
                // Outside default mode the button is always hidden, even for an account the
                // opening screen chose.
                visibility = if (selectDefaultPaymentMethod) View.VISIBLE else View.GONE
                // The check follows the account's default flag in both modes, though only default
                // mode makes it visible.
                isChecked = paypal.default
            }
            with(findViewById<ImageView>(R.id.buttonDeletePaymentMethod)) {
                visibility = if (hideDelete) View.GONE else View.VISIBLE
                // The delete listener is also reset per bind, so it targets the account now in
                // this row; with hideDelete the button is GONE and never tapped.
                setOnClickListener { callback.onDeletePaypal(paypal) }
            }
        }
    }

    class PayPalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
