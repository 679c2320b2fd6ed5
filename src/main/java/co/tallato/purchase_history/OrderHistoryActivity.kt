package co.tallato.purchase_history

import android.os.Bundle
import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

/**
 * Hosts [OrderHistoryFragment] under the "title" extra.
 */
class OrderHistoryActivity : ToolbarActivity() {

    /** The screen's title, which the loading dialog names. */
    val screenTitle: String?
        get() = intent.getStringExtra("title")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setToolbarTitle(screenTitle)
        replaceFragment(this, OrderHistoryFragment(), R.id.container)
    }

    override fun getLayoutRes() = R.layout.activity_order_history
}
