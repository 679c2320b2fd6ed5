/*
 * Shows the autoload screen without a hamburger menu, titling the toolbar from the launching
 * intent's "title" extra.
 */
package co.tallato.autoload

import android.os.Bundle
import co.tallato.base.MasterActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

class AutoloadActivity: MasterActivity() {
    override fun getLayoutRes(): Int {
        return R.layout.activity_autoload
    }

    override fun useHamburgerMenu(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = this.intent.extras
        setToolbarTitle(extras?.getString("title"))

        // The fragment gets the "fare_media_id" extra, null as its second argument and the
        // autoload_title string, and is placed into R.id.container.
        replaceFragment(this,AutoloadFragment.newInstance(this.intent.getStringExtra("fare_media_id"),null,this.getString(R.string.autoload_title)),R.id.container)

    }
}
