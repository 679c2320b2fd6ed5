/*
 * Binds navigation menu rows: each row shows an item's title and icon, tinted with the navigation
 * text color, and the row whose action matches selectionItem gets an accent highlight. Setting
 * selectionItem rebinds every row, and onBindViewHolder asks shouldSelect for each row to choose
 * between that fixed highlight and a pressed-state selector built by makeSelector. Web-view items
 * open through an intent from ActionUtil, which is passed to the base launchIntent.
 */
package co.tallato.base

import android.app.Activity
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.StateListDrawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.graphics.ColorUtils

import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.menu.MenuItem
import co.tallato.shared.ActionUtil
import co.tallato.widgets.dynamicmenu.AbstractMenuItemAdapter
import co.tallato.widgets.dynamicmenu.MenuClickManager
import co.tallato.widgets.dynamicmenu.MenuItemDrawableLoader

import org.octa.tallato.R

class NavigationMenuAdapter(confHelper: ConfHelper?, context: Context, menuItems: MutableList<MenuItem>,
                            menuClickManager: MenuClickManager, analyticsPlatformAdapter: AnalyticsPlatformAdapter?) :
    AbstractMenuItemAdapter<NavigationMenuAdapter.NavigationMenuItemHolder>(confHelper!!, context, menuItems, menuClickManager, analyticsPlatformAdapter) {
    class NavigationMenuItemHolder(itemView: View): AbstractMenuItemHolder(itemView){}
    /**
     * The setter rebinds all rows so that the highlight moves to the newly matching item at once.
     */
    var selectionItem: String? = null
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Matches without regard to case, first against the action's screen and then against its
     * hyperlink. A null or empty selection never matches, and neither does an item with no action.
     * For example, the selection "map" matches an item whose screen is "Map".
     */
    private fun shouldSelect(selectionItem: String?, menuItem: MenuItem): Boolean {
        if (TextUtils.isEmpty(selectionItem)) {
            return false
        }

        if (selectionItem.equals(menuItem.action?.screen, true)) {
            return true
        }

        if (selectionItem.equals(menuItem.action?.hyperlink, true)) {
            return true
        }
        return false
    }

    /**
     * Throws if activity is null; the extra is added only when ActionUtil returns an intent.
     */
    override fun handleWebView(activity: Activity?, item: MenuItem) {
        val intent = ActionUtil.getWebViewIntent(activity!!, item, TallatoSDK.SDKUtility.getBaseAccountUrl(), confHelper.isNativeLogin)
        intent?.putExtra("toggle", true)
        super.launchIntent(activity, intent)
    }

    override fun onBindViewHolder(holder: NavigationMenuItemHolder, position: Int, menuItem: MenuItem) {
        holder.itemView.apply {
            val themeColor =
                confHelper.navigationThemePrimaryTextColor
            findViewById<TextView>(R.id.navigationItemText).text =
                menuItem.title
            findViewById<TextView>(R.id.navigationItemText).setTextColor(themeColor)
            contentDescription = menuItem.title

            // Both branches replace the background, so a recycled row never keeps the highlight of
            // the item it showed before. Alpha 50 out of 255 gives a faint accent tint.
            if (shouldSelect(selectionItem, menuItem)){
                setBackgroundColor(ColorUtils.setAlphaComponent(confHelper.navigationThemeAccentColor, 50))
            } else {
                background = makeSelector(themeColor)
            }
            findViewById<ImageView>(R.id.navigationItemImage).setImageDrawable(
                context.getDrawable(MenuItemDrawableLoader.getDrawableIdRes(menuItem.selectedImage))
            )
            findViewById<ImageView>(R.id.navigationItemImage).imageTintList = ColorStateList.valueOf(
                themeColor
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NavigationMenuItemHolder {
        // Inflated without attaching; the parent only supplies the layout parameters.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.navigation_menu_item_template,
            parent, false)
        return NavigationMenuItemHolder(view)
    }

    companion object {
        /**
         * Returns a color selector that toggles between a target color and transparent (with alpha), to be applied to a
         * view's background
         * @param pressedColor the color to use when the view is pressed
         * @return a StateListDrawable with pressed/not pressed states, to be used as a background for the view
         */
        private fun makeSelector(pressedColor: Int): StateListDrawable {
            // The pressed state must be added before the empty state set, because
            // StateListDrawable uses the first matching entry and the empty set matches every
            // state. Alpha 45 applies to the whole drawable, so the pressed color shows faintly
            // and fades out over 400 ms.
            val result = StateListDrawable()
            result.setExitFadeDuration(400)
            result.alpha = 45
            result.addState(intArrayOf(android.R.attr.state_pressed), ColorDrawable(pressedColor))
            result.addState(intArrayOf(), ColorDrawable(Color.TRANSPARENT))
            return result
        }
    }
}
