package co.tallato.subscriptions

import android.os.Bundle
import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

/**
 * Hosts [ListSubscriptionsFragment] under the "title" extra, which the list's loading text names.
 * With a "fare_media_id" extra the list is that fare medium's pass auto-renewals.
 */
class ListSubscriptionsActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        title = intent.getStringExtra("title")
        setToolbarTitle(intent.getStringExtra("title"))
        replaceFragment(this, ListSubscriptionsFragment(), R.id.container)
    }

    override fun getLayoutRes() = R.layout.activity_list_subscriptions
}
