/*
 * Binds each notification setting type to a row showing its name and a switch whose state comes
 * from the first permission's allow flag. Toggling the switch recolours it, makes an accessibility
 * announcement and passes the type and the new state to onClick. The switch colours read the
 * injected ConfHelper, so the injection in init must happen before any row is bound.
 */
package co.tallato.notification_settings

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import co.tallato.CustomerMobileApp
import co.tallato.domain.model.notificationSettings.NotificationSettingTypes
import co.tallato.helpers.ConfHelper
import javax.inject.Inject
import kotlinx.android.synthetic.main.notification_settings_sub_category.view.*
import org.octa.tallato.R

class NotificationSettingsItemAdapter(private val onClick: (NotificationSettingTypes, Boolean) -> Unit, private val notificationSettings: List<NotificationSettingTypes>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    init {
        CustomerMobileApp.component.inject(this)
    }

    @Inject lateinit var confHelper: ConfHelper


    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder.itemView.run {
            val notificationSettingType = notificationSettings[position]
            subCategoryText.text = notificationSettingType.name
            // Clearing the listener first stops a recycled row's old listener from firing onClick
            // when the checked state is set below.
            subscribe.setOnCheckedChangeListener(null)
            // Missing permissions, an empty list or a null allow all leave the switch off.
            subscribe.isChecked = notificationSettingType.notificationPermissions?.firstOrNull()?.allow == true
            setSwitchColor(subscribe)

            subscribe.setOnCheckedChangeListener { _, _ ->
                setSwitchColor(subscribe)
                // The spoken text is the type's name immediately followed by true or false.
                subCategoryItemLinearLayout.announceForAccessibility("${notificationSettingType.name}${subscribe.isChecked}")
                onClick(notificationSettingType,subscribe.isChecked)
            }
        }
    }

    private fun setSwitchColor(subscribe: SwitchCompat) {
        // The thumb always uses the light grey. Only the track colour follows the checked state,
        // and it uses the theme accent colour when the switch is on.
        subscribe.thumbTintList = ColorStateList.valueOf(subscribe.context.resources.getColor(R.color.bt_very_light_gray))
        if(subscribe.isChecked) {
            subscribe.trackTintList = ColorStateList.valueOf(confHelper.accentThemeBacgroundColor)
        } else {
            subscribe.trackTintList = ColorStateList.valueOf(subscribe.context.resources.getColor(R.color.warm_grey))
        }
    }

    override fun getItemCount(): Int = notificationSettings.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.notification_settings_sub_category, parent, false)
        return ViewHolder(view)
    }
}
