/*
 * Hosts the menu screen in the activity_more_info layout, marking maps_menu as the checked
 * navigation entry when the launch intent sets is_map_type_menu, otherwise more_menu.
 */
package co.tallato.menu

import android.os.Bundle
import co.tallato.base.MasterActivity
import org.octa.tallato.R

class MenuActivity : MasterActivity(){

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if(intent.getBooleanExtra("is_map_type_menu",false)){
            setNavigationViewCheckedItem("maps_menu")
        } else {
            setNavigationViewCheckedItem("more_menu")
        }
    }

    override fun getLayoutRes() = R.layout.activity_more_info
}
