package co.tallato.widgets.dynamicmenu

import android.app.Activity

import co.tallato.sdk.model.menu.MenuItem

/**
 * The screen that shows a configured menu: it is asked first about each click, and it carries out
 * the items the menu does not open by itself.
 */
interface MenuClickManager {

    /** The rider chose to sign in; the menu then opens the sign-in screen. */
    fun onLogInInitiated()

    /** The rider chose to sign out; signing out is the screen's to do. */
    fun onLogOutInitiated()

    /** True when the screen handled the click itself, and the menu then does nothing more. */
    fun onMenuItemClicked(item: MenuItem): Boolean

    /** A web item was chosen while offline: true when the screen dealt with it, and the page is not opened. */
    fun onWebViewItemRequiresConnection(): Boolean

    /** An item that opens a sheet on the screen (its screen key, e.g. "elerts_action_sheet"). */
    fun onActionSheetClicked(actionSheetType: String?)

    /** True when a screen the menu opens starts a new task of its own (as drawer entries do). */
    fun shouldUseTaskStack(): Boolean

    fun getAttachedActivity(): Activity?
}
