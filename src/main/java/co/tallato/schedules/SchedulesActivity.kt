/*
 * Hosts the native schedules screen, giving MasterActivity the activity_schedules layout and
 * checking the "native_schedule" navigation entry on creation.
 */
package co.tallato.schedules

import android.os.Bundle
import co.tallato.base.MasterActivity
import org.octa.tallato.R

/**
 * Native Schedules Activity
 */
class SchedulesActivity : MasterActivity() {

    override fun getLayoutRes(): Int  {
        return R.layout.activity_schedules
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setNavigationViewCheckedItem("native_schedule")
    }

}
