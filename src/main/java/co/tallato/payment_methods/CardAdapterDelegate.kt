/*
 * Draws a saved card row in the payment methods list and turns its taps into
 * PaymentsAdapter.Callback calls. The adapter asks isForViewType which rows are cards,
 * onCreateViewHolder inflates card_item, and onBindViewHolder fills the row and sets its listeners
 * each time a row is bound. The radio button depends on two inputs: selectDefaultPaymentMethod
 * puts every row in default-choosing mode, and otherwise the selected list decides. The
 * selectedPaymentMethods list is shared by all card rows of this delegate and is cleared on each
 * tap.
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

import co.tallato.add_payment_card.PaymentCard
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.Card

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

import org.octa.tallato.R

/**
 * Adapter delegate for saved cards: brand icon, last four digits and nickname, expiry, a delete
 * button unless [hideDelete], and the radio button while choosing the default method.
 */
class CardAdapterDelegate(private val confHelper: ConfHelper, private val callback: PaymentsAdapter.Callback,
                          private val selected: List<PaymentMethod>, private val hideDelete: Boolean,
                          private val selectDefaultPaymentMethod: Boolean)
    : AdapterDelegate<List<PaymentMethod>>() {

    /** As the other rows keep it: only the method tapped last goes to the callback. */
    private val selectedPaymentMethods: ArrayList<PaymentMethod> = arrayListOf()

    override fun onCreateViewHolder(parent: ViewGroup): RecyclerView.ViewHolder =
        CardViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.card_item, parent, false))

    /**
     * Claims only Card items; the other delegates in PaymentsAdapter take the remaining kinds.
     */
    override fun isForViewType(items: List<PaymentMethod>, position: Int): Boolean = items[position] is Card

    override fun onBindViewHolder(items: List<PaymentMethod>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The cast holds because the adapter binds a position here only after isForViewType
        // returned true for it.
        val card = items[position] as Card
        with(holder.itemView) {
            findViewById<ImageView>(R.id.imageViewCardType).setImageResource(PaymentCard.fromPaymentCardType(card.typeName).typeImage)
            // A null nickname is formatted as empty, and trim strips any whitespace the format
            // leaves at either end.
            findViewById<TextView>(R.id.textViewCardNumber).text =
                context.getString(R.string.payment_card_last_four_and_nickname, card.lastFour, card.nickname.orEmpty()).trim()
            findViewById<TextView>(R.id.textViewCardExpiry).text = card.expirationDate
            findViewById<LinearLayout>(R.id.linearLayoutForeground).setBackgroundColor(confHelper.dataThemeBackgroundColor)
            // Listeners are set again on every bind so they capture the card now at this position,
            // not the one a recycled view last showed.
            findViewById<LinearLayout>(R.id.linearLayoutForeground).setOnClickListener {
                if (selectDefaultPaymentMethod) {
                    callback.onDefaultPaymentMethodSelected(card)
                } else {
                    // Clearing first makes the callback get a one-item list: tapping card A and
                    // then card B sends [B], not [A, B].
                    selectedPaymentMethods.clear()
                    selectedPaymentMethods.add(card)
                    callback.onSelectPaymentMethods(selectedPaymentMethods)
                }
                // Checks the button at once, without waiting for a rebind; while the button is
                // GONE this changes nothing visible.
                findViewById<RadioButton>(R.id.radioButtonSelectMethod).isChecked = true
            }
            // Matches by uuid, so a card object loaded again from the server still counts as
            // chosen.
            val chosen = selected.any { it is Card && it.uuid == card.uuid }
            with(findViewById<RadioButton>(R.id.radioButtonSelectMethod)) {
                // In default mode every card shows its button; otherwise only cards already chosen
                // show it. Example: not in default mode and chosen gives a visible, checked
                // button; not chosen gives GONE.
                visibility = if (selectDefaultPaymentMethod || chosen) View.VISIBLE else View.GONE
                // In default mode the check follows the card's default flag, not the earlier
                // selection.
                isChecked = if (selectDefaultPaymentMethod) card.default else chosen
            }
            with(findViewById<ImageView>(R.id.buttonDeletePaymentMethod)) {
                visibility = if (hideDelete) View.GONE else View.VISIBLE
                setOnClickListener { callback.onDeleteCard(card) }
            }
        }
    }

    class CardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
