package co.tallato.nativeappsupport

import android.os.Bundle
import android.transition.Slide
import co.tallato.base.ToolbarActivity
import co.tallato.widgets.util.replaceFragment
import org.octa.tallato.R

/**
 * Hosts the [NativeAppSupportFragment] that lets the user contact app support.
 */
class NativeAppSupportActivity : ToolbarActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The title comes from the "title" intent extra; without that extra the toolbar gets null.
        setToolbarTitle(intent.getStringExtra("title"))

        val fragment = NativeAppSupportFragment.newInstance()
        // This makes the fragment look like it's sliding over the activity.
        fragment.enterTransition = Slide()

        // The fragment fills R.id.container from activity_native_app_support.
        replaceFragment(this, fragment, R.id.container)
    }

    override fun getLayoutRes() = R.layout.activity_native_app_support
}
