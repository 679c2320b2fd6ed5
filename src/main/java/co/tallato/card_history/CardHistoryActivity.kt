/*
 * Screen that hosts CardHistoryFragment. It reads "title" and the "fare_media" FareMedium
 * parcelable from the launching intent's extras, uses the title for the toolbar, and puts the
 * fragment into R.id.container.
 */
package co.tallato.card_history

import android.os.Bundle

import co.tallato.base.MasterActivity
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.widgets.util.replaceFragment

import org.octa.tallato.R

class CardHistoryActivity: MasterActivity() {

    override fun useHamburgerMenu(): Boolean = false

    override fun getLayoutRes(): Int = R.layout.activity_card_history

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the intent or its extras are absent, both the title and the fare medium passed on
        // here are null.
        setToolbarTitle(intent?.extras?.getString("title"))
        replaceFragment(
            this,
            CardHistoryFragment.newInstance(intent?.extras?.getParcelable<FareMedium>("fare_media")) ,
            R.id.container
        )
    }

}
