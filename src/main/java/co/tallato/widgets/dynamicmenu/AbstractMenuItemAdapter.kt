package co.tallato.widgets.dynamicmenu

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.core.app.TaskStackBuilder
import androidx.recyclerview.widget.RecyclerView

import co.tallato.analytics.AnalyticsPlatformAdapter
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.model.menu.MenuItem
import co.tallato.shared.ActionUtil
import co.tallato.widgets.util.isOnline

/**
 * The rows of a configured menu. A click goes to the [MenuClickManager] first; unless it takes it,
 * a web item opens its page, "login", "logout" and the action sheets go back to the manager, and
 * any other item opens its screen.
 */
abstract class AbstractMenuItemAdapter<H : AbstractMenuItemAdapter.AbstractMenuItemHolder>(
    protected val confHelper: ConfHelper,
    protected val context: Context,
    private val menuItems: List<MenuItem>,
    private val menuClickManager: MenuClickManager,
    protected val analyticsPlatformAdapter: AnalyticsPlatformAdapter?
) : RecyclerView.Adapter<H>() {

    open class AbstractMenuItemHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    abstract fun onBindViewHolder(holder: H, position: Int, menuItem: MenuItem)

    override fun onBindViewHolder(holder: H, position: Int) {
        val menuItem = menuItems[position]
        holder.itemView.setOnClickListener { onItemClicked(menuItem) }
        onBindViewHolder(holder, position, menuItem)
    }

    override fun getItemCount(): Int = menuItems.size

    private fun onItemClicked(item: MenuItem) {
        if (menuClickManager.onMenuItemClicked(item)) {
            return
        }
        val activity = menuClickManager.getAttachedActivity()
        val screen = item.action?.screen
        when {
            item.action?.hyperlink != null ->
                if (context.isOnline() || !menuClickManager.onWebViewItemRequiresConnection()) handleWebView(activity, item)
            screen == "logout" -> menuClickManager.onLogOutInitiated()
            screen?.endsWith("_action_sheet") == true -> menuClickManager.onActionSheetClicked(screen)
            else -> {
                if (screen == "login") menuClickManager.onLogInInitiated()
                activity?.let { launchIntent(it, ActionUtil.getScreenIntent(it, item)) }
            }
        }
    }

    open fun handleWebView(activity: Activity?, item: MenuItem) {
        launchIntent(activity, ActionUtil.getWebViewIntent(activity!!, item, TallatoSDK.SDKUtility.getBaseAccountUrl(), confHelper.isNativeLogin))
    }

    /**
     * Starts [intent] from [activity]; with the manager's task stack, the screen starts a new task
     * in place of the current one. Nothing happens without an intent.
     */
    fun launchIntent(activity: Activity?, intent: Intent?) {
        if (activity == null || intent == null) {
            return
        }
        if (menuClickManager.shouldUseTaskStack()) {
            TaskStackBuilder.create(activity).addNextIntent(intent).startActivities()
        } else {
            activity.startActivity(intent)
        }
    }
}
