/*
 * Hosts the available passes screen: it titles the toolbar from the optional "title" extra and
 * places a new AvailablePassesFragment, which slides in, into the container.
 */
package co.tallato.manage.available_passes

import android.os.Bundle
import android.transition.Slide
import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

class AvailablePassesActivity : ToolbarActivity() {
    override fun getLayoutRes(): Int = R.layout.activity_available_passes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing intent or extra passes null as the title.
        setToolbarTitle(intent?.extras?.getString("title"))
        val fragment = AvailablePassesFragment.newInstance()
        fragment.enterTransition = Slide()
        replaceFragment(fragment, R.id.container)
    }
}
