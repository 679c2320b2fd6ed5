/*
 * Shows the shopping cart and decides where Back leads, using two boolean extras from the
 * launching Intent. If the cart came from the trip planner, Back rebuilds that screen through
 * reflection and starts it with task-clearing flags. If it came from a deep link, Back opens the
 * ticket store. Otherwise the default Back applies. The extras are read only in onCreate, so
 * onBackPressed relies on onCreate having run.
 */
package co.tallato.shopping_cart_new

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.base.ToolbarActivity
import co.tallato.buy_tickets.BuyTicketsActivity
import co.tallato.helpers.ConfHelper
import co.tallato.widgets.dynamicmenu.MenuClickManager
import co.tallato.widgets.util.Util
import org.octa.tallato.R

class NewShoppingCartActivity : ToolbarActivity() {

    private var fromHacon = false
    private var fromDeepLink = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.screen_title_shopping_cart))

        fromHacon = intent.getBooleanExtra("fromHacon", false)
        fromDeepLink = intent.getBooleanExtra("fromDeepLink", false)
    }

    override fun getLayoutRes(): Int {
        return R.layout.activity_new_shopping_cart
    }

    override fun onBackPressed() {
        when {
            // Checked before fromDeepLink, so an intent carrying both flags returns to the trip
            // planner.
            fromHacon -> startHaconTripPlannerScreen()
            fromDeepLink -> startStoreScreen()
            else -> super.onBackPressed()
        }
    }

    private fun startStoreScreen() {
        startActivity(Intent(this, BuyTicketsActivity::class.java))
        // Finishes the cart so it is not left beneath the store screen.
        finish()
    }


    private fun startHaconTripPlannerScreen() {
        val intent = Intent()
        try {
            intent.setClass(this, Class.forName("co.tallato.hacon.HaconActivity"))
            // The trip planner module is looked up by reflection
            val menuProviderClass = Class.forName("co.tallato.hacon.MenuProvider")
            val methodGetInstance = menuProviderClass.getMethod("getInstance", Int::class.javaObjectType, ConfHelper::class.java, MenuClickManager::class.java, AnalyticsPlatformAdapter::class.java)
            val actionBarHeight = Util.getActionBarHeight(this)
            val navigationDrawerWidth = Util.navigationDrawerWidth(actionBarHeight)
            // A null receiver invokes the static getInstance; the drawer width comes from this
            // activity's action bar height.
            val menuDrawerSections = menuProviderClass.cast(methodGetInstance.invoke(null, navigationDrawerWidth, confHelper, this, analyticsPlatformAdapter))
            intent.putExtra("de.talnolor.app.menu.drawer", menuDrawerSections as Parcelable)
            intent.action = "de.talnolor.android.ACTION_SHOW_CONNECTION"
            startHaconActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        super.onActivityResult(requestCode, resultCode, data)

    }

    companion object {
        private const val REQUEST_CODE_HACON = 110
    }


    private fun startHaconActivity(intent: Intent) {
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                Intent.FLAG_ACTIVITY_CLEAR_TASK

        startActivityForResult(intent, REQUEST_CODE_HACON)
    }

}
