package co.tallato.buy_tickets

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.fragment.app.FragmentManager

import co.tallato.base.MasterActivity
import co.tallato.buy_tickets.filters.NewStoreFiltersFragment
import co.tallato.helpers.SharedPrefHelper
import co.tallato.select_agency.SelectAgencyActivity
import co.tallato.shopping_cart_new.NewShoppingCartActivity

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

    /** The configured service level key whose filter value the store preselects. */
    val serviceLevel: String?
        get() = intent.getStringExtra("serviceLevel")

    override fun getLayoutRes(): Int = R.layout.activity_buy_tickets

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNavigationViewCheckedItem("buy_tickets")
        setToolbarTitle(confHelper.getNavigationMenuScreenTitleFromTheConfig("buy_tickets"))
        if (savedInstanceState == null) showFilters()
    }

    private fun showFilters() {
        supportFragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragmentContainer, NewStoreFiltersFragment())
            .commit()
    }

    /** The filters' change agency button: the rider picks the agency to shop for. */
    fun onChangeAgencySelected() {
        startActivityForResult(Intent(this, SelectAgencyActivity::class.java), REQUEST_CODE_SELECT_AGENCY)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 110: an agency was picked; the store starts again with its filters. 120: there was none
        // to pick, and the store stays as it was.
        if (requestCode == REQUEST_CODE_SELECT_AGENCY && resultCode == RESULT_AGENCY_SELECTED && data != null) {
            SharedPrefHelper(this).setSelectedAgencyData(data.getStringExtra("INTENT_KEY_AGENCY_UUID"),
                data.getStringExtra("INTENT_KEY_ORG_NAME"))
            showFilters()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_buy_tickets, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_shopping_cart) {
            startActivity(Intent(this, NewShoppingCartActivity::class.java)
                .putExtra("fareMediumId", intent.getStringExtra("fareMediumId")))
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        private const val REQUEST_CODE_SELECT_AGENCY = 100
        private const val RESULT_AGENCY_SELECTED = 110
    }
}
