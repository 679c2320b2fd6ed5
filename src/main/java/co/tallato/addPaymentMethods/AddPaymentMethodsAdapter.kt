/*
 * Shows payment-method keys as a clickable list, where each row takes its title, icon and spoken
 * description from its key. The ListAdapter diffs rows by string equality, onCreateViewHolder
 * inflates a row, and bind fills it. Tapping a row passes the key to the callback, except that
 * commuter benefits must first be confirmed in a dialog.
 */
package co.tallato.addPaymentMethods

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.tallato.R.id
import co.tallato.widgets.util.showMaterialDialog
import java.util.Locale
import org.octa.tallato.R

class AddPaymentMethodsAdapter(private val onClickListener: (String) -> Unit) :
    ListAdapter<String, AddPaymentMethodsAdapter.AddPaymentMethodsViewHolder>(
        PaymentMethodsDiffCallback()
    ) {

    /**
     * Identity and contents are both plain string equality, so a row only changes when its key is
     * replaced, and two equal keys count as the same item.
     */
    class PaymentMethodsDiffCallback : DiffUtil.ItemCallback<String>() {
        override fun areItemsTheSame(firstPaymentMethod: String, secondPaymentMethod: String) =
            firstPaymentMethod == secondPaymentMethod

        override fun areContentsTheSame(firstPaymentMethod: String, secondPaymentMethod: String) =
            firstPaymentMethod == secondPaymentMethod
    }

    inner class AddPaymentMethodsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        @SuppressLint("DefaultLocale")
        fun bind(paymentMethod: String) {

            // Only the title half of the pair is used here. Paypal and unknown keys have a null
            // title, so for them the title view is hidden.
            val titlePart = getTitle(paymentMethod).first
            if (titlePart != null) {
                itemView.findViewById<TextView>(id.textViewTitle).text = titlePart
            } else {
                itemView.findViewById<TextView>(id.textViewTitle).visibility = View.GONE
            }
            itemView.findViewById<ImageView>(id.imageView)
                .setImageResource(getImageForPaymentMethod(paymentMethod))
            // Card and commuter icons are tinted with the accent colour, while paypal keeps its
            // drawable's own colours.
            if (paymentMethod == "card" || paymentMethod == "commuterbenefits") {
                itemView.findViewById<ImageView>(id.imageView).setColorFilter(
                    ContextCompat.getColor(
                        itemView.context,
                        R.color.orgAccentBackgroundColor
                    ), android.graphics.PorterDuff.Mode.SRC_IN
                )
            }
            // The second half of the pair becomes the row's accessibility label, and unknown keys
            // get an empty label.
            itemView.contentDescription = getTitle(paymentMethod).second

            itemView.setOnClickListener {
                // Lowercasing an already lowercase literal leaves it unchanged, so this is an
                // exact match on the key. The callback fires only from the dialog's positive
                // button, and the negative button just closes the dialog.
                if (paymentMethod == "commuterbenefits".lowercase(Locale.getDefault())) {
                    itemView.context?.let {
                        it.showMaterialDialog(
                            title = R.string.payment_add_commuter_benefits_dialog_title,
                            body = R.string.payment_add_commuter_benefits_dialog_Body,
                            positiveButton = R.string.ok,
                            negativeButton = R.string.payment_add_commuter_benefits_dialog_negative_action,
                            positiveAction = { dialog, _ ->
                                onClickListener(paymentMethod)
                                dialog.dismiss()
                            },
                            negativeAction = { dialog, _ ->
                                dialog.dismiss()
                            }
                        )
                    }
                } else
                    onClickListener(paymentMethod)
            }
        }

        /**
         * Starts from the add-card drawable, so any unmatched key shows the card icon. For
         * example, "PayPal" does not match "paypal" exactly and falls back to the card icon.
         */
        private fun getImageForPaymentMethod(paymentMethod: String): Int {
            var resourceId = R.drawable.ic_add_card
            if (paymentMethod == "paypal".lowercase(Locale.getDefault()))
                resourceId = R.drawable.ic_paypal
            else if (paymentMethod == "card".lowercase(Locale.getDefault()))
                resourceId = R.drawable.ic_add_card
            else if (paymentMethod == "commuterbenefits".lowercase(Locale.getDefault()))
                resourceId = R.drawable.ic_commuter_benefits_card
            return resourceId
        }

        /**
         * Returns the visible title first and the accessibility label second. Paypal has only a
         * label, and unknown keys return a null title with an empty label.
         */
        private fun getTitle(paymentMethod: String): Pair<String?, String> {
            return when (paymentMethod) {
                "card" -> Pair(
                    itemView.context.getString(R.string.payment_credit_card),
                    itemView.context.getString(R.string.payment_add_credit_card_voonly)
                )
                "paypal" -> Pair(
                    null,
                    itemView.context.getString(R.string.payment_add_paypal_voonly)
                )
                "commuterbenefits" -> Pair(
                    itemView.context.getString(R.string.payment_commuter_benefits_card),
                    itemView.context.getString(R.string.payment_commuter_benefits_card_voonly)
                )
                else -> Pair(null, "")
            }
        }
    }

    override fun onBindViewHolder(holder: AddPaymentMethodsViewHolder, position: Int) {
        // getItem reads from the list most recently given to submitList.
        holder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AddPaymentMethodsViewHolder {
        // Inflating with attachToRoot false lets the RecyclerView attach the row itself, while the
        // parent's layout params still apply.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.add_payment_method_item, parent, false)
        return AddPaymentMethodsViewHolder(view)
    }
}
