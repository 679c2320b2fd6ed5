/*
 * Opens the receipt screen under its title and, when the intent carries an Order under "Receipt",
 * places a ReceiptFragment for that order in the container.
 */
package co.tallato.receipt

import android.os.Bundle
import co.tallato.base.ToolbarActivity
import co.tallato.sdk.model.common.Order
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

/**
 * Hosts [ReceiptFragment] for the order of the "Receipt" extra.
 */
class ReceiptActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.receipt_title))
        // Without the extra, the container stays empty; the fragment is placed on every onCreate,
        // including after the activity is recreated.
        intent.getParcelableExtra<Order>("Receipt")?.let {
            replaceFragment(this, ReceiptFragment.newInstance(it), R.id.container)
        }
    }

    override fun getLayoutRes() = R.layout.activity_receipt
}
