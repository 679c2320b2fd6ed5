package co.tallato.manage.unattach_passes

import android.os.Bundle
import co.tallato.base.ToolbarActivity
import co.tallato.sdk.Pass
import co.tallato.sdk.RiderType
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

/**
 * Attaching passes to a card (the card menu's "unattached_passes"): the rider's unattached passes
 * to choose from, then the card to put them on, with the rider types the chosen passes share.
 */
class UnattachedPassesActivity : ToolbarActivity(), AttachPassCallBackListener {

    override fun getLayoutRes(): Int = R.layout.activity_card_action

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(intent.extras?.getString("title"))
        if (savedInstanceState == null) {
            replaceFragment(UnattachedPassListFragment().also { it.setAttachPassCallback(this) }, R.id.container)
        } else {
            (supportFragmentManager.findFragmentById(R.id.container) as? UnattachedPassListFragment)?.setAttachPassCallback(this)
        }
    }

    override fun onPassesSelected(commonTicketsSelected: List<Pass>, riderTypesList: List<RiderType>) {
        replaceFragment(FareMediumListToAttachPassFragment.newInstance(ArrayList(commonTicketsSelected.map { it.uuid }),
            ArrayList(riderTypesList.map { it.id })), R.id.container, addToBackStack = true)
    }
}
