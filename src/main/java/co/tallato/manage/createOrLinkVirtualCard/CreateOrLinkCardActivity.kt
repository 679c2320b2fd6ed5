package co.tallato.manage.createOrLinkVirtualCard

import androidx.fragment.app.Fragment

import co.tallato.base.TabsActivity

/**
 * Adds a card to the account: a tab that creates a virtual card and a tab that links an existing
 * one. Started from the cards tab with its parent (the tickets home) under it.
 */
class CreateOrLinkCardActivity : TabsActivity() {

    // The create and link fragments are not in the build yet; until they are, the screen shows no tab.
    override fun getFragmentsForTabs(): List<Fragment> = emptyList()

    override fun useHamburgerMenu(): Boolean = false
}
