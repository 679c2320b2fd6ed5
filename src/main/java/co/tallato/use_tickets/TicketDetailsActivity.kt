/*
 * Shows a single ticket's details screen without a hamburger menu. onCreate reads a Pass and a
 * fragment type from the launching intent and places a TicketDetailsFragment built from them into
 * the detail container.
 */
package co.tallato.use_tickets

import android.os.Bundle

import co.tallato.base.MasterActivity
import co.tallato.sdk.Pass

import org.octa.tallato.R

class TicketDetailsActivity : MasterActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_ticket_details
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(getString(R.string.ticket_details))
        val pass: Pass?=intent.getParcelableExtra("pass")
         val fragType: String?=intent.getStringExtra("fragment_type")
        // When the intent carries no pass, no fragment is added and the container stays empty. A
        // pass must always come with a "fragment_type" extra, because that value is
        // force-unwrapped.
        if (pass != null) {
            supportFragmentManager.beginTransaction().apply {
                replace(R.id.ticket_detail_container, TicketDetailsFragment.newInstance(pass,fragType!!))
                commit()
            }
        }
    }

    override fun useHamburgerMenu(): Boolean {
        return false
    }
}
