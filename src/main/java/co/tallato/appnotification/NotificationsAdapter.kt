/*
 * Shows notifications as RecyclerView rows and sends taps to the constructor's callback.
 * setNotifications copies the caller's elements into the adapter's own list, so the rows change
 * only when it is called again. onBindViewHolder takes the title colour and the date format from
 * confHelper, which the init block fills while the adapter is being built.
 */
package co.tallato.appnotification

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import co.tallato.CustomerMobileApp
import co.tallato.domain.model.notification.Notification
import co.tallato.helpers.ConfHelper
import co.tallato.sdk.Api.ApiUtility

import javax.inject.Inject

import org.octa.tallato.R

/**
 * The rows of the notification list: title, teaser and date; an unread notification has a bold
 * title and a dot. A tap reports the notification and its position.
 */
class NotificationsAdapter(private val onClick: (Notification, Int) -> Unit) :
    RecyclerView.Adapter<NotificationsAdapter.NotificationViewHolder>() {

    /**
     * Filled by the init block's inject call; reading it before injection throws, since it is
     * lateinit.
     */
    @Inject
    lateinit var confHelper: ConfHelper

    private val notifications = mutableListOf<Notification>()

    init {
        // Runs at construction, so confHelper is set before any row is bound.
        CustomerMobileApp.component.inject(this)
    }

    class NotificationViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    /** Replaces the rows; null shows none. */
    fun setNotifications(notificationList: List<Notification>?) {
        /**
         * Clearing first means a null list leaves no rows.
         */
        notifications.clear()
        notificationList?.let { notifications.addAll(it) }
        /**
         * The whole list is redrawn because no diff of old and new rows is made.
         */
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = notifications.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotificationViewHolder =
        NotificationViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_notification, parent, false))

    override fun onBindViewHolder(holder: NotificationViewHolder, position: Int) {
        val notification = notifications[position]
        holder.itemView.apply {
            findViewById<TextView>(R.id.notificationTitleTextView).apply {
                text = notification.title
                setTextColor(confHelper.dataThemePrimaryTextColor)
                // A null typeface keeps the view's font family and changes only the style: bold
                // while unread, normal once read.
                setTypeface(null, if (notification.read) Typeface.NORMAL else Typeface.BOLD)
            }
            findViewById<TextView>(R.id.notificationTeaserTextView).text = notification.teaser
            // If timeCreated cannot be turned into a Calendar, the text becomes null and the date
            // shows empty.
            findViewById<TextView>(R.id.notificationDateTextView).text =
                ApiUtility.getCalendarFromS(notification.timeCreated)?.let { confHelper.getFormattedDateAndTime(it.timeInMillis) }
            // INVISIBLE rather than GONE keeps the dot's space, so the row's layout does not shift
            // between read and unread.
            findViewById<View>(R.id.notificationUnreadView).visibility = if (notification.read) View.INVISIBLE else View.VISIBLE
            // The position is read at click time, so it follows moves made after binding. It can
            // be RecyclerView.NO_POSITION (-1) while the row is being removed.
            setOnClickListener { onClick(notification, holder.bindingAdapterPosition) }
        }
    }
}
