/*
 * Shows the Wallet entries of a payment-method list as RecyclerView rows through the
 * adapter-delegates library. Binding fills in the nickname and a formatted available balance, or
 * only the balance when there is no nickname. When the organization is a Connect app and commuter
 * benefits funds are allowed, tapping the balance opens a dialog that breaks it into post-tax and
 * pre-tax funds. Tapping the row reports the wallet as the only selected method and checks its
 * radio button. Tapping the load-money label hands the wallet to callback.onClickLoadMoney.
 */
package co.tallato.payment_methods

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView

import co.tallato.R.id
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Helpers.PaymentMethod
import co.tallato.sdk.model.payment_methods.Wallet
import co.tallato.widgets.util.showFundsBreakupDialog

import com.hannesdorfmann.adapterdelegates4.AdapterDelegate

import org.octa.tallato.R

class WalletAdapterDelegate(private val confHelper: ConfHelper, private val callback: PaymentsAdapter.Callback, isSelectDefaultPaymentMethod:Boolean)
    : AdapterDelegate<List<PaymentMethod>>() {

    /**
     * Assigned once in init, so every row bound by this delegate shows the radio button or every
     * row hides it.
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
        return WalletViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.wallet_item, parent, false))
    }

    /**
     * Indexes items directly, so position must be within range; only Wallet items are claimed.
     */
    override fun isForViewType(items: List<PaymentMethod>, position: Int): Boolean {
        val item = items[position]
        return (item is Wallet)
    }

    override fun onBindViewHolder(items: List<PaymentMethod>, position: Int, holder: RecyclerView.ViewHolder, payloads: List<Any>) {
        // The cast holds because onCreateViewHolder here always returns a WalletViewHolder.
        val walletViewHolder = holder as WalletViewHolder
        val nickName = (items[position] as Wallet).nickName
        val wallet = items[position] as Wallet

        // confHelper turns availableAmount into a currency string, which is then placed into the
        // payments_available format string from resources.
        val balanceString: String = String.format(walletViewHolder.itemView.context.getString(R.string.payments_available), confHelper.getConfigurationPurchaseOptionsCurrencySymbol(wallet.availableAmount))

        // The test is false for both a null and an empty nickname. A wallet nicknamed "Work" shows
        // two lines, the name and the balance, while one with a null nickname shows the balance in
        // the name view and hides the separate balance view.
        if(nickName?.isNotEmpty() == true) {
            walletViewHolder.itemView.findViewById<TextView>(id.textViewNickName).text = nickName
            walletViewHolder.itemView.findViewById<TextView>(id.textViewBalance).text = balanceString
            walletViewHolder.itemView.findViewById<TextView>(id.textViewBalance).visibility=View.VISIBLE
        }else{
            walletViewHolder.itemView.findViewById<TextView>(id.textViewNickName).text = balanceString
            walletViewHolder.itemView.findViewById<TextView>(id.textViewBalance).visibility=View.GONE
        }


        //If the organization associated with the payment methods is a Connect organization and orgConfig is set to allow users to spend commuter benfits funds;
        //Show the fund breakup on click
        if(confHelper.organization?.isConnectApp == true && confHelper.isCommuterBenefitsFundsAllowed){
            // The balance view is GONE when there is no nickname, so the drop-down arrow and
            // breakup click can only be reached on wallets that have a nickname.
            walletViewHolder.itemView.findViewById<TextView>(id.textViewBalance).setCompoundDrawablesWithIntrinsicBounds(null, null, AppCompatResources.getDrawable(walletViewHolder.itemView.context, R.drawable.ic_arrow_drop_down_black_24dp), null)
            walletViewHolder.itemView.findViewById<TextView>(id.textViewBalance).setOnClickListener {
                // Rebuilt on every tap from the wallet's current fields; null balances are
                // skipped, so a wallet with neither balance passes an empty list to the dialog.
                val funds = mutableListOf<Pair<String, String>>()

                //Post-tax balance
                wallet.postTaxBalance?.apply {
                    // The post-tax balance is labelled with the general fund string.
                    funds.add(Pair(
                            walletViewHolder.itemView.context.getString(R.string.fund_breakup_dialog_general_fund),
                            confHelper.getConfigurationPurchaseOptionsCurrencySymbol(this)
                    ))
                }

                //Pre-tax balance
                wallet.preTaxBalance?.apply {
                    // The pre-tax balance is labelled with the commuter benefit string.
                    funds.add(Pair(
                            walletViewHolder.itemView.context.getString(R.string.fund_breakup_dialog_commuter_benefit),
                            confHelper.getConfigurationPurchaseOptionsCurrencySymbol(this)
                    ))
                }
                // The entries appear in insertion order, so the post-tax entry always comes before
                // the pre-tax one.
                walletViewHolder.itemView.context.showFundsBreakupDialog(
                        title = walletViewHolder.itemView.context.getString(R.string.wallet_fund_breakup_dialog_title),
                        balanceInfoList = funds
                )

            }
        }

        walletViewHolder.itemView.findViewById<LinearLayout>(id.linearLayout).setBackgroundColor(confHelper.dataThemeBackgroundColor)
        // Replaced on each bind, so a recycled row reports the item at its latest bound position.
        walletViewHolder.itemView.findViewById<LinearLayout>(id.linearLayout).setOnClickListener { v ->
            selectedPaymentMethods.clear()
            selectedPaymentMethods.add(items[position])
            callback.onSelectPaymentMethods(selectedPaymentMethods)
            // Only this row's radio is checked; radios in other rows are not cleared here.
            walletViewHolder.itemView.findViewById<RadioButton>(id.radioButtonSelectMethod).isChecked=true
        }
        // Both branches set visibility, so a recycled row does not keep a previous bind's state.
        if(isSelectDefaultPaymentMethod()){
            walletViewHolder.itemView.findViewById<RadioButton>(id.radioButtonSelectMethod).visibility=View.VISIBLE
            // The radio starts from the wallet's default flag, so a default wallet binds already
            // checked.
            walletViewHolder.itemView.findViewById<RadioButton>(id.radioButtonSelectMethod).isChecked=(items[position] as Wallet).default
        }else{
            walletViewHolder.itemView.findViewById<RadioButton>(id.radioButtonSelectMethod).visibility=View.GONE
        }

        // getDrawable can return null, so the tint and the trailing icon are applied only when the
        // drawable resolves.
        val rightArrow = ContextCompat.getDrawable(walletViewHolder.itemView.context, R.drawable.ic_keyboard_arrow_right_white_24dp);
        if (rightArrow != null) {
            DrawableCompat.setTint(rightArrow, confHelper.collectionThemeAccentColor);
            walletViewHolder.itemView.findViewById<AppCompatTextView>(id.textViewLoadMoney).setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, rightArrow, null);
        }
        // The callback receives the Wallet at the bound position, not the shared selection list.
        walletViewHolder.itemView.findViewById<AppCompatTextView>(id.textViewLoadMoney).setOnClickListener { v -> callback.onClickLoadMoney(items[position] as Wallet) }
    }

    /**
     * Holds no view references, so every bind looks up its views by id on itemView.
     */
    class WalletViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
