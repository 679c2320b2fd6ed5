/*
 * Hosts the acknowledgements screen within the shared activity base. It fills its fragment
 * container with an AboutLibraries list built from the app's string resources. onCreate sets the
 * navigation item and title, then adds that list fragment.
 */
package co.tallato.acknowledgements

import android.os.Bundle
import co.tallato.R.string
import co.tallato.base.MasterActivity
import com.mikepenz.aboutlibraries.LibsBuilder
import com.mikepenz.aboutlibraries.ui.LibsSupportFragment
import org.octa.tallato.R

class AcknowledgementsActivity : MasterActivity() {

    override fun getLayoutRes() = R.layout.activity_acknowledgements

    override fun useHamburgerMenu() = false

    private fun getLibraryFragment(): LibsSupportFragment {
        return LibsBuilder()
            .withFields(string::class.java.fields)
            .withAboutIconShown(true)
            .withAboutVersionShown(true)
            .withActivityTitle(getString(R.string.settings_acknowledgements))
            .withAboutAppName(getString(R.string.app_name))
            .withSortEnabled(true)
            .supportFragment()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setNavigationViewCheckedItem("settings")
        setToolbarTitle(R.string.settings_acknowledgements)

        // Runs only on a fresh start. After recreation the fragment manager restores the existing
        // fragment, so adding it again would stack a second copy.
        if (savedInstanceState == null) supportFragmentManager
            .beginTransaction()
            .add(
                R.id.fragment,
                getLibraryFragment()
            )
            .commit()
    }
}
