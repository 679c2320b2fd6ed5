/*
 * Loads the card action layout, sets the toolbar title from the "title" extra, and puts the
 * transfer fragment into the container.
 */
package co.tallato.manage.transfer_pass

import android.os.Bundle
import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

/** Hosts [TransferPassFragment] (the card menu's "transfer_pass"); its extras become the fragment's arguments. */
class TransferPassActivity : ToolbarActivity() {

    override fun getLayoutRes(): Int = R.layout.activity_card_action

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(intent.extras?.getString("title"))
        // Only on first creation; after recreation the fragment manager restores the fragment, so
        // adding it again would stack a second one.
        if (savedInstanceState == null) {
            // Hands over the full extras bundle, including "fare_media", which the fragment
            // requires.
            replaceFragment(TransferPassFragment().apply { arguments = intent.extras }, R.id.container)
        }
    }
}
