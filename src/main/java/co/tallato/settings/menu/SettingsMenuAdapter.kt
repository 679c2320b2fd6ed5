/*
 * Renders a two-level settings menu: this adapter binds group rows with a header and optional
 * footer, and createMenuItemAdapter builds, for a given list of items, an anonymous item adapter
 * whose rows show a title or a title plus subtitle and an optional icon. Both levels inflate their
 * own layouts and look up child views by id on every bind rather than caching them in the holders.
 * The injected analytics and configuration objects are passed into each item adapter, and the
 * configuration also supplies the icon tint colour.
 */
package co.tallato.settings.menu

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import co.tallato.CustomerMobileApp
import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.model.menu.MenuGroup
import co.tallato.sdk.model.menu.MenuItem
import co.tallato.widgets.dynamicmenu.AbstractMenuGroupAdapter
import co.tallato.widgets.dynamicmenu.AbstractMenuItemAdapter
import co.tallato.widgets.dynamicmenu.MenuClickManager
import co.tallato.widgets.dynamicmenu.MenuItemDrawableLoader
import co.tallato.widgets.util.hide
import co.tallato.widgets.util.show

import javax.inject.Inject

import org.octa.tallato.R

class SettingsMenuAdapter(context: Context, menuClickManager: MenuClickManager) : AbstractMenuGroupAdapter<SettingsMenuAdapter.SettingMenuGroupHolder, SettingsMenuAdapter.SettingsMenuItemHolder>(context, menuClickManager) {

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    @Inject
    lateinit var confHelper: ConfHelper

    init {
        // Fills the lateinit fields; createMenuItemAdapter reads both, so calling it before this
        // line would throw UninitializedPropertyAccessException.
        CustomerMobileApp.component.inject(this)
    }

    override fun createMenuItemAdapter(context: Context, menuClickManager: MenuClickManager, menuItems: MutableList<MenuItem>): AbstractMenuItemAdapter<SettingsMenuItemHolder> {

        return object : AbstractMenuItemAdapter<SettingsMenuItemHolder>(confHelper, context, menuItems, menuClickManager,
            analyticsPlatformAdapter) {
            /**
             * Rows are recycled, so both branches set the visibility of every title view; without
             * that, a row last used for an item with a subtitle would keep its two-line views when
             * rebound to an item without one.
             */
            override fun onBindViewHolder(holder: SettingsMenuItemHolder, position: Int, menuItem: MenuItem) {
                holder.itemView.apply {
                    contentDescription = menuItem.title
                    if (!TextUtils.isEmpty(menuItem.subtitle)) {
                        findViewById<TextView>(R.id.settingsMenuItemSingleTitle).visibility = View.GONE
                        findViewById<TextView>(R.id.settingsMenuItemDoubleTitle).show()
                        findViewById<TextView>(R.id.settingsMenuItemDoubleSubTitle).show()
                        findViewById<TextView>(R.id.settingsMenuItemDoubleTitle).text = menuItem.title
                        findViewById<TextView>(R.id.settingsMenuItemDoubleSubTitle).text = menuItem.subtitle
                    } else {
                        findViewById<TextView>(R.id.settingsMenuItemDoubleTitle).hide()
                        findViewById<TextView>(R.id.settingsMenuItemDoubleSubTitle).hide()
                        findViewById<TextView>(R.id.settingsMenuItemSingleTitle).visibility = View.VISIBLE
                        findViewById<TextView>(R.id.settingsMenuItemSingleTitle).text = menuItem.title
                    }
                    if (!TextUtils.isEmpty(menuItem.selectedImage)) {
                        findViewById<ImageView>(R.id.settingsMenuItemIcon).visibility = View.VISIBLE
                        // If the drawable lookup throws, only the stack trace is printed; the icon
                        // stays visible with whatever image the recycled view last held, and the
                        // tint below is still applied.
                        try {
                            findViewById<ImageView>(R.id.settingsMenuItemIcon).setImageResource(MenuItemDrawableLoader.getDrawableIdRes(menuItem.selectedImage))
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                        // Images named as colour assets keep their own colours; others get the theme text tint
                        if(!menuItem.selectedImage.contains("color"))
                            // The null tint in the other branch also matters for recycling, since
                            // a reused icon view would otherwise keep the theme tint from an
                            // earlier item.
                            findViewById<ImageView>(R.id.settingsMenuItemIcon).imageTintList = ColorStateList.valueOf(confHelper.dataThemePrimaryTextColor)
                        else
                            findViewById<ImageView>(R.id.settingsMenuItemIcon).imageTintList = null
                    } else
                        findViewById<ImageView>(R.id.settingsMenuItemIcon).visibility=View.GONE
                }

            }

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingsMenuItemHolder {
                // Passing the parent with attachToRoot false gives the row its layout params while
                // leaving attachment to the list.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_menu_item_template, parent, false)
                return SettingsMenuItemHolder(view)
            }

        }
    }

    /**
     * Sets the header every time, and the footer only when it is non-empty; an empty or null
     * footer hides the footer view, so a recycled row never shows an earlier group's footer.
     */
    override fun onBindViewHolder(holder: SettingMenuGroupHolder, position: Int, menuGroup: MenuGroup) {
        holder.itemView.apply {
            findViewById<TextView>(R.id.menuGroupHeader).text = menuGroup.header
            if(!TextUtils.isEmpty(menuGroup.footer)){
                findViewById<TextView>(R.id.menuGroupFooterTextView).show()
                findViewById<TextView>(R.id.menuGroupFooterTextView).text = menuGroup.footer
            }
            else{
                findViewById<TextView>(R.id.menuGroupFooterTextView).hide()
            }
            // The header doubles as the accessibility label for the whole group row.
            contentDescription = menuGroup.header
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SettingMenuGroupHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_menu_group_item_template, parent, false)
        return SettingMenuGroupHolder(view)
    }


    /**
     * Both holders add no fields; binding finds child views by id on the item view each time.
     */
    class SettingMenuGroupHolder(itemView: View) : AbstractMenuGroupHolder(itemView)
    class SettingsMenuItemHolder(itemView: View) : AbstractMenuItemAdapter.AbstractMenuItemHolder(itemView)

}
