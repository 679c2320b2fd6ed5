/*
 * Shows a list of wallets, each with its type, nickname and formatted available balance. Rows are
 * diffed by ListAdapter through WalletDiffCallback when a new list is submitted. Wallets match by
 * uuid, and a matched row is only rebound when one of the three displayed fields changes. The
 * ConfHelper passed in formats the balance with the configured currency symbol.
 */
package co.tallato.authentication.delete_account

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.payment_methods.Wallet
import kotlinx.android.synthetic.main.wallet_transfer_item.view.*
import org.octa.tallato.R

class TransferFundAdapter(
    private val confHelper: ConfHelper
) : ListAdapter<Wallet, TransferFundAdapter.WalletViewHolder>(WalletDiffCallback())
{
    override fun onBindViewHolder(viewHolder: WalletViewHolder, position: Int) {
        viewHolder.bind(getItem(position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): WalletViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.wallet_transfer_item, parent, false)
        return WalletViewHolder(view)
    }

    /**
     * The class is inner so that bind can reach the adapter's confHelper.
     */
    inner class WalletViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(wallet: Wallet) {
            // The first wallet shows only its type. Later wallets get a 1-based number appended:
            // at adapterPosition 2 the text is the type, a space, then 3.
            itemView.textViewWalletType.text = wallet.walletType?.plus(" ") + if (adapterPosition == 0) "" else adapterPosition + 1
            itemView.textViewNickName.text=  wallet.nickName
            // The currency-formatted amount from confHelper comes first, then the localized
            // "available" string resource is appended to it.
            itemView.textViewBalance.text= "${confHelper.getConfigurationPurchaseOptionsCurrencySymbol(wallet.availableAmount)}" + itemView.context.getString(R.string.deactivate_account_available_text)
        }
    }

    class WalletDiffCallback : DiffUtil.ItemCallback<Wallet>() {
        /**
         * Identity is the uuid alone, so a wallet whose fields change keeps its row and is updated
         * in place rather than removed and re-added.
         */
        override fun areItemsTheSame(oldItem: Wallet, newItem: Wallet): Boolean {
            return  oldItem.uuid == newItem.uuid
        }

        /**
         * Only the fields that bind shows are compared. A change elsewhere in Wallet does not
         * trigger a rebind.
         */
        override fun areContentsTheSame(oldItem: Wallet, newItem: Wallet): Boolean {
            return  oldItem.walletType == newItem.walletType &&
                    oldItem.nickName == newItem.nickName &&
                    oldItem.availableAmount == newItem.availableAmount
        }
    }
}
