/*
 * Chooses which menu groups the menu screen shows and publishes them through one LiveData. The
 * groups come from the configured maps menu, from an explicit list, or from the configured
 * more-info groups for the current sign-in state.
 */
package co.tallato.menu

import androidx.lifecycle.MutableLiveData
import co.tallato.base.BaseViewModel
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.menu.MenuGroup
import javax.inject.Inject

class MenuViewModel @Inject constructor() : BaseViewModel() {

    @Inject
    lateinit var configHelper: ConfHelper

    /**
     * Read once when the view model is created; later sign-ins or sign-outs do not change which
     * list loadMenuGroups picks.
     */
    private val loggedIn = TallatoSDK.isLoggedIn()

    private val menuListLazy = lazy { MutableLiveData<List<MenuGroup>>() }

    val menuListLiveData: MutableLiveData<List<MenuGroup>>
        get() = menuListLazy.value

    fun loadMapGroups(){
        configHelper.supportedMapsMenuList.also {
            menuListLiveData.value = it.menuGroups
        }
    }

    fun loadMenuGroups(menuGroups: List<MenuGroup>?) {
        // Explicit groups win. Otherwise a non-empty signed-in or signed-out list is used
        // according to loggedIn, and an empty or null one falls back to the plain menuGroups.
        if (menuGroups != null) {
            menuListLiveData.value = menuGroups
        } else {
            val supportedMoreInfo = configHelper.supportedMoreInfoList
            if (loggedIn
                && supportedMoreInfo != null
                && supportedMoreInfo.signedInMenuGroups != null
                && supportedMoreInfo.signedInMenuGroups.isNotEmpty()
            ) {
                menuListLiveData.value = supportedMoreInfo.signedInMenuGroups
            } else if (!loggedIn
                && supportedMoreInfo != null
                && supportedMoreInfo.signedOutMenuGroups != null
                && supportedMoreInfo.signedOutMenuGroups.isNotEmpty()
            ) {
                menuListLiveData.value = supportedMoreInfo.signedOutMenuGroups
            } else {
                menuListLiveData.value =  supportedMoreInfo.menuGroups
            }

        }

    }

}
