/*
 * Hosts the fare capping screen. onCreate reads the fare medium, title and capping type from the
 * launching intent's extras, sets the toolbar title, and places an InitFareCappingFragment built
 * from the medium and type into the container view.
 */
package co.tallato.init_fare_capping

import android.os.Bundle

import co.tallato.base.MasterActivity
import co.tallato.domain.model.fare_medium.FareMedium

import org.octa.tallato.R

class InitFareCappingActivity : MasterActivity() {
    private var fareMedium: FareMedium? = null
    private var title: String? = null

    override fun getLayoutRes(): Int {
        return R.layout.activity_init_fare_capping
    }

    override fun useHamburgerMenu(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any of these extras may be absent; the values are then null and are passed on to the
        // fragment as they are.
        fareMedium = intent?.extras?.getParcelable("fare_media")
        title = intent?.extras?.getString("title")
        val fareCappingType = intent?.extras?.getString("fare_capping_type")
        setToolbarTitle(title)

        supportFragmentManager.beginTransaction()
            .replace(
                R.id.container,
                InitFareCappingFragment.newInstance(fareMedium, fareCappingType)
            )
            .commit()
    }

}
