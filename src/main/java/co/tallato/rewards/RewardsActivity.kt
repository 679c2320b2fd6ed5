/*
 * Hosts the rewards screen. It checks the rewards navigation item, takes the toolbar title from
 * configuration and places one VelociaRewardsFragment in the container. A display_section query
 * parameter from an optional deepLinkUrl extra is stored for the fragment to read.
 */
package co.tallato.rewards

import android.net.Uri
import android.os.Bundle
import co.tallato.base.MasterActivity
import co.tallato.rewards.velocia.VelociaRewardsFragment
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

class RewardsActivity : MasterActivity() {

    private val velociaFragment: VelociaRewardsFragment = VelociaRewardsFragment.newInstance()
    /**
     * Stays null when there is no deepLinkUrl extra or the link has no display_section parameter.
     */
    var displaySection: String? = null
        private set

    override fun getLayoutRes(): Int = R.layout.activity_rewards

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Read the section to display from the deep link, if one was passed
        if (intent.getStringExtra("deepLinkUrl") != null) {
            displaySection =
                Uri.parse(intent.getStringExtra("deepLinkUrl")).getQueryParameter("display_section")
        }
        setNavigationViewCheckedItem("rewards")

        setToolbarTitle(confHelper.getNavigationMenuScreenTitleFromTheConfig("rewards"))

        replaceFragment(this, velociaFragment, R.id.container)
    }
}
