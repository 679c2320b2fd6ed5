package co.tallato.domain.model.common

import android.content.Intent
import androidx.fragment.app.Fragment

/**
 * Where a view model asks its screen to go.
 */
sealed class Navigate {
    class AddFragment(val containerId: Int, val fragment: Fragment) : Navigate()
    class FinishActivity : Navigate()
    class StartActivity(val intent: Intent) : Navigate()
    class StartActivityForResult(val intent: Intent, val requestCode: Int) : Navigate()
}
