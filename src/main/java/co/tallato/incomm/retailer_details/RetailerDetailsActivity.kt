/*
 * Reads the store, barcode detail, amount, order UUID and three flow flags from the launching
 * intent and passes them to a RetailerDetailsFragment through its argument bundle, under the same
 * keys. The back button is also changed: pressing it in landscape (the enlarged-barcode view)
 * turns the screen back to portrait instead of closing the screen.
 */
package co.tallato.incomm.retailer_details

import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import co.tallato.base.ToolbarActivity
import co.tallato.domain.model.incomm.Incomm
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

class RetailerDetailsActivity : ToolbarActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_retailer_details
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.incomm_toolbar_title_store_details))

        val incommBarcodeDetail: IncommBarcodeDetail? = intent?.extras?.getParcelable("INCOMM_BARCODE_DETAIL")
        val store: Incomm? = intent?.extras?.getParcelable("INCOMM_STORE")
        // A missing extra leaves amount at 0 and the three boolean flags at false, so a bare
        // intent falls into the ticket flow.
        val amount: Int = intent.getIntExtra("ORDER_INCOMM_AMOUNT", 0)
        val incommOrderUuid : String? = intent.getStringExtra("INTENT_INCOMM_ORDER_UUID")
        val isIntentForWalletLoad = intent.getBooleanExtra("INCOMM_WALLET_LOAD", false)
        val isIntentFromHistoryWalletLoad = intent.getBooleanExtra("INCOMM_HISTORY_WALLET_LOAD", false)
        val isIntentForLoadFareMedium = intent.getBooleanExtra("INCOMM_FAREMEDIUM_LOAD", false)

        replaceFragment(this, RetailerDetailsFragment.newInstance(store, incommBarcodeDetail,
            amount, isIntentForWalletLoad, isIntentFromHistoryWalletLoad, incommOrderUuid, isIntentForLoadFareMedium), R.id.fragment)
    }

    override fun onBackPressed() {
        // The first back press in landscape only asks for portrait; a second press, now in
        // portrait, closes the activity.
        if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        } else {
            super.onBackPressed()
        }
    }
}
