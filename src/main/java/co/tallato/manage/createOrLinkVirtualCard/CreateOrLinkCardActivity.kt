package co.tallato.manage.createOrLinkVirtualCard

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment

import co.tallato.base.TabsActivity
import co.tallato.manage.createOrLinkVirtualCard.createVirtualCard.CreateVirtualCardFragment
import co.tallato.manage.createOrLinkVirtualCard.linkExistingCard.LinkExistingCardFragment

import org.octa.tallato.R

/**
 * Adds a card to the account: a tab that creates a virtual card and a tab that links an existing
 * one. Started from the cards tab with its parent (the tickets home) under it.
 */
class CreateOrLinkCardActivity : TabsActivity() {

    override fun getFragmentsForTabs(): List<Fragment> = listOf(
        CreateVirtualCardFragment.newInstance().apply {
            arguments = bundleOf("title" to this@CreateOrLinkCardActivity.getString(R.string.fare_medium_create_virtual_card))
        },
        LinkExistingCardFragment.newInstance().apply {
            arguments = bundleOf("title" to this@CreateOrLinkCardActivity.getString(
                if (this@CreateOrLinkCardActivity.confHelper.useLinkPhysicalCardString) R.string.fare_medium_link_physical_card else R.string.fare_medium_link_existing_card))
        })

    override fun useHamburgerMenu(): Boolean = false
}
