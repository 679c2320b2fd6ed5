/*
 * Hosts SelectRetailerFragment for choosing a store and passes it the barcode detail, amount,
 * order id and load flags read from the launching intent. It also decides where back navigation
 * goes once the fragment back stack is empty.
 */
package co.tallato.incomm

import android.content.Intent
import android.os.Bundle

import androidx.core.app.TaskStackBuilder

import co.tallato.base.ToolbarActivity
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import co.tallato.payment_methods.PaymentMethodsActivity
import co.tallato.use_tickets.UseTicketsActivity
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

class SelectRetailerActivity : ToolbarActivity() {
    private var walletLoad: Boolean = false
    private var historyWalletLoad: Boolean = false
    private var fareMediumLoad: Boolean = false

    override fun getLayoutRes() = R.layout.activity_select_retailer

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any child result with code 117 closes this screen, whatever the request code.
        if (resultCode == 117) {
            finish()
        }
    }

    override fun onBackPressed() {
        // Fragments on the back stack are popped first. Only when the stack is empty do the load
        // flags choose the target, and walletLoad is checked before historyWalletLoad.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        } else {
            if (walletLoad) {
                finish()
            } else if (historyWalletLoad) {
                // Starts PaymentMethodsActivity with its declared parent activities rebuilt
                // beneath it, so back from there follows that parent chain.
                TaskStackBuilder.create(this).apply {
                    addNextIntentWithParentStack(Intent(this@SelectRetailerActivity, PaymentMethodsActivity::class.java))
                    startActivities()
                }
            } else {
                // When neither flag is set, back opens UseTicketsActivity with the
                // INTENT_INCOMM_USE_TICKET extra set to true.
                TaskStackBuilder.create(this).apply {
                    addNextIntentWithParentStack(Intent(
                        this@SelectRetailerActivity, UseTicketsActivity::class.java
                    ).apply {
                        putExtra("INTENT_INCOMM_USE_TICKET", true)
                    })
                    startActivities()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.incomm_toolbar_title_select_store))
        val incommBarcodeDetail = intent.getParcelableExtra<IncommBarcodeDetail>("INCOMM_BARCODE_DETAIL")
        // Missing extras default to 0 and false, while the barcode detail and order id may be null
        // and are passed to the fragment as they are.
        val orderAmount = intent.getIntExtra("ORDER_INCOMM_AMOUNT", 0)
        val orderUuid = intent.getStringExtra("INTENT_INCOMM_ORDER_UUID")
        walletLoad = intent.getBooleanExtra("INCOMM_WALLET_LOAD", false)
        historyWalletLoad = intent.getBooleanExtra("INCOMM_HISTORY_WALLET_LOAD", false)
        fareMediumLoad = intent.getBooleanExtra("INCOMM_FAREMEDIUM_LOAD", false)
        replaceFragment(this, SelectRetailerFragment.newInstance(
            incommBarcodeDetail, orderAmount, walletLoad, historyWalletLoad, orderUuid, fareMediumLoad
        ), R.id.fragment)
    }
}
