/*
 * Shows the fare capping screen: the toolbar title comes from the launching intent's "title"
 * extra, and a new FareCappingFragment is placed into the container on every onCreate.
 */
package co.tallato.fare_capping

import android.os.Bundle
import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

class FareCappingActivity : ToolbarActivity() {

    override fun getLayoutRes(): Int {
        return R.layout.activity_fare_capping
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = intent.extras
        setToolbarTitle(bundle?.getString("title"))
        replaceFragment(FareCappingFragment(), R.id.container)
    }
}
