/*
 * Shows a list of card transactions in a RecyclerView. The list is submitted through ListAdapter,
 * which uses TransactionDiffCallback to match old and new rows. onCreateViewHolder inflates
 * card_history_item, and each bind fills in the row's time, description, type, location, amount
 * and balance. ConfHelper supplies the background colour, the date and time formats and the
 * currency text.
 */
package co.tallato.card_history

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import co.tallato.R.id.linearLayoutCardHistory
import co.tallato.R.id.textViewAmount
import co.tallato.R.id.textViewBalance
import co.tallato.R.id.textViewDescription
import co.tallato.R.id.textViewLocation
import co.tallato.R.id.textViewTime
import co.tallato.R.id.textViewTransactionType
import co.tallato.domain.model.fare_medium.Transaction
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Api.ApiUtility

import org.octa.tallato.R

/**
 * confHelper is the one source for theme and formatting, and every view holder reads it because
 * the holder is an inner class.
 */
class CardHistoryAdapter(private val confHelper: ConfHelper) : ListAdapter<Transaction, CardHistoryAdapter.CardHistoryViewHolder>(TransactionDiffCallback()){

    override fun onBindViewHolder(holder: CardHistoryViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardHistoryViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.card_history_item, parent, false)
        return CardHistoryViewHolder(itemView)
    }

    inner class CardHistoryViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Rows are recycled, so every text field is either written or cleared on each bind.
         * Otherwise a row could keep values from the transaction it showed before.
         */
        fun bind(transaction: Transaction) {
            val context = itemView.context
            val mainLayout = itemView.findViewById<ConstraintLayout>(linearLayoutCardHistory)
            mainLayout?.run { setBackgroundColor(confHelper.getDataThemeBackgroundColor()) }

            // If the time cannot be parsed to a Calendar, the time text is cleared.
            val itemDate = ApiUtility.getCalendarFromS(transaction.time)?.time
            // The time is blanked before the parse result is checked. A recycled row whose new
            // time cannot be parsed then shows nothing instead of the earlier time.
            itemView.findViewById<TextView>(textViewTime)?.text = null
            itemDate?.let { date ->
                itemView.findViewById<TextView>(textViewTime)?.run {
                    // The date text and the time text are joined with ", ", and both come from the
                    // formats that confHelper supplies.
                    this.text = String.format(
                        "%1\$s, %2\$s",
                        confHelper.getDateDisplayFormat().format(date),
                        confHelper.getTimeDisplayFormat().format(date)
                    )
                }
            }

            itemView.findViewById<TextView>(textViewDescription)?.let {
                // A null description is replaced by an empty string before it goes into the string
                // resource.
                it.text =
                    String.format(
                        context.getString(R.string.card_history_transaction_description),
                        transaction.description ?: ""
                    )
            }

            // Set the transaction type
            itemView.findViewById<TextView>(textViewTransactionType)?.run {
                this.text  = transaction.transactionType
            }

            val amount = transaction.amount
            val balance = transaction.balance
            val location = transaction.location

            // A null or empty location hides the view with GONE, so it takes up no space.
            // Otherwise the view is made visible again, because a recycled row may have hidden it.
            if (location.isNullOrEmpty()){
                itemView.findViewById<TextView>(textViewLocation)?.visibility = View.GONE
            } else {
                itemView.findViewById<TextView>(textViewLocation)?.run {
                    this.visibility = View.VISIBLE
                    this.text = this.resources.getString(R.string.card_history_location_card_history).format(location)
                }
            }

            // The sign of the amount picks the colour. Zero uses the primary text colour, a
            // positive amount uses the success colour with a "+" prefix, and a negative amount
            // uses the error colour. For example, an amount of 5 shows "+" followed by the
            // currency text for 5.
            if (amount == null) {
                itemView.findViewById<TextView>(textViewAmount).text = null
            } else if (amount == 0) {
                itemView.findViewById<TextView>(textViewAmount)?.setTextColor(
                    ContextCompat.getColor(context, R.color.orgDataPrimaryTextColor)
                )
                itemView.findViewById<TextView>(textViewAmount)?.text =
                    confHelper.getConfigurationPurchaseOptionsCurrencySymbol(amount)
            } else if (amount > 0) {
                itemView.findViewById<TextView>(textViewAmount)?.setTextColor(
                    ContextCompat.getColor(context, R.color.orgSuccessColor)
                )
                itemView.findViewById<TextView>(textViewAmount)?.text = String.format(
                    "+%1\$s", confHelper.getConfigurationPurchaseOptionsCurrencySymbol(
                        amount
                    )
                )
            } else if (amount < 0) {
                itemView.findViewById<TextView>(textViewAmount)?.setTextColor(
                    ContextCompat.getColor(context, R.color.orgErrorColor)
                )
                itemView.findViewById<TextView>(textViewAmount)?.text = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(amount)
            }

            // The balance is shown as the currency text with no colour change, and a null balance
            // clears the field.
            if (balance == null) {
                itemView.findViewById<TextView>(textViewBalance)?.text = null
            } else {
                itemView.findViewById<TextView>(textViewBalance)?.text = confHelper.getConfigurationPurchaseOptionsCurrencySymbol(balance)
            }
        }
    }


    /**
     * Both checks compare only transactionId. Two transactions with the same id therefore count as
     * the same item with unchanged contents, and that row is not rebound.
     */
    class TransactionDiffCallback : DiffUtil.ItemCallback<Transaction>() {
        override fun areContentsTheSame(oldItem: Transaction, newItem: Transaction): Boolean =
            oldItem.transactionId == newItem.transactionId

        override fun areItemsTheSame(oldItem: Transaction, newItem: Transaction): Boolean =
            oldItem.transactionId == newItem.transactionId
    }


}
