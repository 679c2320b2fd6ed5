/*
 * Shows one row per notification settings group, each with a header and a nested list of its
 * setting types built by NotificationSettingsItemAdapter. setNotificationSettings replaces the
 * whole group list. Toggle events from any nested row are forwarded unchanged to the onClick given
 * to this adapter.
 */
package co.tallato.notification_settings

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import co.tallato.domain.model.notificationSettings.NotificationSettingTypes
import co.tallato.domain.model.notificationSettings.NotificationSettings
import kotlinx.android.synthetic.main.settings_menu_group_item_template.view.*
import org.octa.tallato.R

class NotificationSettingsGroupAdapter(val onClick: (NotificationSettingTypes, Boolean) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val settingsGroups = mutableListOf<NotificationSettings>()
    override fun getItemCount(): Int = settingsGroups.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.run {
            val notificationSettings = settingsGroups[position]
            menuGroupHeader.text = notificationSettings.name
            // A fresh nested adapter is built on every bind, so a recycled row never keeps the
            // previous group's items. A null list of types shows an empty nested list.
            dynamicMenuItemRecyclerView.adapter = NotificationSettingsItemAdapter({ notificationSettingTypes, isPermissionEnabled -> onClick(notificationSettingTypes,isPermissionEnabled) }, notificationSettings.notificationSettingTypes ?: mutableListOf())
        }
    }

    fun setNotificationSettings(notificationList: List<NotificationSettings>?) {
        // A null list is ignored and the current groups stay on screen.
        if (notificationList != null) {
            settingsGroups.clear()
            settingsGroups.addAll(notificationList)
            notifyDataSetChanged()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.settings_menu_group_item_template, parent, false)
        return ViewHolder(view)
    }

}
