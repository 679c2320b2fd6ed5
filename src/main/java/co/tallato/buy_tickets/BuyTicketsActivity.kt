package co.tallato.buy_tickets

import android.os.Bundle

import co.tallato.base.MasterActivity

import org.octa.tallato.R

/**
 * The store: it hosts the store's filter and product screens in R.id.fragmentContainer. A starter
 * can name a product, a fare or a pass to buy again, so that the store shows it at once.
 */
class BuyTicketsActivity : MasterActivity() {

    val productUUID: String?
        get() = intent.getStringExtra("product_uuid")

    val fareId: String?
        get() = intent.getStringExtra("fare_id")

    /** The product of the pass the rider buys again. */
    val productUUIDOfRepurchasePass: String?
        get() = intent.getStringExtra("product_uuid_repurchase")

    /** The agency (child organization) of the pass the rider buys again. */
    val childOrgUUid: String?
        get() = intent.getStringExtra("child_org_uuid")

    override fun getLayoutRes(): Int = R.layout.activity_buy_tickets

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNavigationViewCheckedItem("buy_tickets")
        setToolbarTitle(confHelper.getNavigationMenuScreenTitleFromTheConfig("buy_tickets"))
    }
}
