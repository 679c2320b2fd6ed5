/*
 * Hosts the voucher redeem screen: inflates its layout, marks the settings navigation item, and
 * shows no hamburger menu.
 */
package co.tallato.voucher_redeem

import android.os.Bundle
import co.tallato.base.MasterActivity
import org.octa.tallato.R

class VoucherRedeemActivity : MasterActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNavigationViewCheckedItem("settings")
    }

    override fun getLayoutRes() = R.layout.activity_voucher_redeem

    override fun useHamburgerMenu() = false
}
