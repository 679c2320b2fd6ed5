/*
 * Binds menu groups and their items into two levels of list rows. This adapter inflates and fills
 * each group row, and for each group's items createMenuItemAdapter returns an anonymous item
 * adapter that fills the item rows. Both levels choose between alternative views by hiding and
 * showing them, and every branch sets the visibility of each view it touches, so a row bound
 * earlier for another entry carries nothing over. The injected config helper and analytics
 * adapter, and the MenuClickManager given to the constructor, are passed on to each item adapter.
 */
package co.tallato.menu

import android.content.Context
import android.content.res.ColorStateList
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import co.tallato.CustomerMobileApp
import co.tallato.R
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

class MenuAdapter(context: Context, menuClickManager: MenuClickManager) :
    AbstractMenuGroupAdapter<MenuAdapter.MoreInfoMenuGroupHolder, MenuAdapter.MoreInfoMenuItemHolder>(context, menuClickManager) {

    @Inject
    lateinit var analyticsPlatformAdapter: AnalyticsPlatformAdapter

    @Inject
    lateinit var confHelper: ConfHelper

    init {
        // Fills analyticsPlatformAdapter and confHelper from the app component;
        // createMenuItemAdapter reads both, so they are set only once this init block has run.
        CustomerMobileApp.component.inject(this)
    }

    override fun createMenuItemAdapter(
        context: Context,
        menuClickManager: MenuClickManager,
        menuItems: List<MenuItem>
    ): AbstractMenuItemAdapter<MoreInfoMenuItemHolder> {
        // Each call builds a fresh item adapter over the given items, sharing confHelper and
        // analyticsPlatformAdapter with this group adapter.
        return object : AbstractMenuItemAdapter<MoreInfoMenuItemHolder>(confHelper, context,menuItems, menuClickManager, analyticsPlatformAdapter) {

            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreInfoMenuItemHolder {
                val view =
                    LayoutInflater.from(parent.context).inflate(org.octa.tallato.R.layout.more_info_menu_item_template, parent, false)
                return MoreInfoMenuItemHolder(view)
            }

            override fun onBindViewHolder(holder: MoreInfoMenuItemHolder, position: Int, menuItem: MenuItem) {
                val holderView = holder.itemView
                // The row's description is the title alone, even when a subtitle is shown.
                holderView.contentDescription = menuItem.title
                // A non-null, non-empty subtitle selects the two-line views; a subtitle of null or
                // "" falls to the single title view, so only the title is shown.
                if(menuItem.subtitle!=null && menuItem.subtitle!!.isNotEmpty() ){
                    holderView.findViewById<TextView>(R.id.moreInfoMenuItemSingleTitle).hide()
                    holderView.findViewById<TextView>(R.id.moreInfoMenuItemDoubleTitle).show()
                    holderView.findViewById<TextView>(R.id.moreInfoMenuItemDoubleSubTitle).show()
                    holderView.findViewById<TextView>(R.id.moreInfoMenuItemDoubleTitle).text = (menuItem.title)
                    holderView.findViewById<TextView>(R.id.moreInfoMenuItemDoubleSubTitle).text = (menuItem.subtitle)
                } else {
                    holderView.findViewById<TextView>(R.id.moreInfoMenuItemDoubleTitle).hide()
                    holderView.findViewById<TextView>(R.id.moreInfoMenuItemDoubleSubTitle).hide()
                    holderView.findViewById<TextView>(R.id.moreInfoMenuItemSingleTitle).show()
                    holderView.findViewById<TextView>(R.id.moreInfoMenuItemSingleTitle).text = (menuItem.title)
                }
                // An empty selectedImage hides the icon; otherwise MenuItemDrawableLoader maps the
                // name to a drawable resource that is set on the icon.
                if(menuItem.selectedImage.isNotEmpty()){
                    holderView.findViewById<ImageView>(R.id.moreInfoMenuItemIcon).show()
                    holderView.findViewById<ImageView>(R.id.moreInfoMenuItemIcon)
                        .setImageDrawable( context.getDrawable(
                            MenuItemDrawableLoader.getDrawableIdRes(
                                menuItem.selectedImage
                            )
                        ))
                    // Names containing "color" keep the drawable's own colours with the tint
                    // cleared; any other name is tinted with the theme's primary text colour.
                    // Setting the tint in both branches keeps a previous item's tint from
                    // lingering.
                    if(!menuItem.selectedImage.contains("color"))
                    holderView.findViewById<ImageView>(R.id.moreInfoMenuItemIcon).imageTintList = (
                        ColorStateList.valueOf(confHelper.dataThemePrimaryTextColor)
                            )
                    else
                    holderView.findViewById<ImageView>(R.id.moreInfoMenuItemIcon).imageTintList = null
                } else {
                    holderView.findViewById<ImageView>(R.id.moreInfoMenuItemIcon).hide()
                }
            }
        }
    }

    /**
     * Header and footer each show only when non-empty; TextUtils.isEmpty treats null and "" alike,
     * so either one hides its view.
     */
    override fun onBindViewHolder(holder: MoreInfoMenuGroupHolder, position: Int, menuGroup: MenuGroup) {
        val holderView = holder.itemView
        if (!TextUtils.isEmpty(menuGroup.header)) {
            holderView.findViewById<TextView>(R.id.menuGroupHeaderTextView).show()
            holderView.findViewById<TextView>(R.id.menuGroupHeaderTextView).text = (menuGroup.header)
        } else {
            holderView.findViewById<TextView>(R.id.menuGroupHeaderTextView).hide()
        }
        if (!TextUtils.isEmpty(menuGroup.footer)) {
            holderView.findViewById<TextView>(R.id.menuGroupFooterTextView).show()
            holderView.findViewById<TextView>(R.id.menuGroupFooterTextView).text = (menuGroup.footer)
        } else {
            holderView.findViewById<TextView>(R.id.menuGroupFooterTextView).hide()
        }
        // The group row's description is the header, which may be null or empty when the header
        // view is hidden.
        holderView.contentDescription = menuGroup.header
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoreInfoMenuGroupHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(org.octa.tallato.R.layout.more_info_menu_group_item_template, parent, false)
        return MoreInfoMenuGroupHolder(view)
    }


    /**
     * These holders add nothing to the abstract holders; they only give this adapter's type
     * parameters concrete types.
     */
    class MoreInfoMenuItemHolder(itemView: View) :
        AbstractMenuItemAdapter.AbstractMenuItemHolder(itemView)

    class MoreInfoMenuGroupHolder(itemView: View) :
        AbstractMenuGroupAdapter.AbstractMenuGroupHolder(itemView)

}
