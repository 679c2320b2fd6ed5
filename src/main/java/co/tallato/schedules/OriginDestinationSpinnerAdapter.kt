/*
 * Lists stops in a spinner for picking either an origin or a destination. The constructor copies
 * the given stops and appends a default Stop as a trailing placeholder, and getCount reports one
 * fewer so that entry is left out of the list. getView can still render the placeholder with the
 * origin or destination prompt. Rows are reused through a ViewHolder kept in the view tag, and
 * each bound row's marker view is shown and tinted with the theme colour from the injected
 * ConfHelper.
 */
package co.tallato.schedules

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import co.tallato.CustomerMobileApp
import co.tallato.gtfs.Stop
import co.tallato.helpers.ConfHelper
import org.octa.tallato.R
import javax.inject.Inject

class OriginDestinationSpinnerAdapter
/**
 * Constructor
 *
 * @param activity Activity
 * @param stops    List of stops
 */
(private val activity: Activity, private val isOrigin: Boolean, stops: List<Stop>?) : BaseAdapter() {
    private val stops = ArrayList<Stop>()

    @Inject
    lateinit var confHelper: ConfHelper

    override fun getCount(): Int {
        // Excludes the appended placeholder; for example, 3 stops passed in give an internal list
        // of 4, a count of 3 and visible positions 0 to 2.
        return stops.size - 1 // Don't display the last item as a normal stop
    }

    override fun getItem(position: Int): Any {
        return stops[position]
    }

    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val holder: ViewHolder
        val view: View
        if (convertView == null) {
            val layoutInflater = activity.layoutInflater
            view = layoutInflater.inflate(R.layout.text_view, parent, false)
            holder = ViewHolder()
            holder.venueLabel = view.findViewById<View>(R.id.textViewOriginDestinationItem) as TextView
            holder.view = view.findViewById<View>(R.id.view)
            view.setTag(holder)
        } else {
            view = convertView
            holder = convertView.tag as ViewHolder
        }

        // Only the placeholder's position equals count, for example index 3 of 4, so only that row
        // gets the prompt as its hint.
        if (position == count) { // Display correct hint
            if (isOrigin) {
                holder.venueLabel?.setHint(activity.resources.getString(R.string.use_tickets_origin))
            } else {
                holder.venueLabel?.setHint(activity.resources.getString(R.string.use_tickets_destination).toString())
            }
        }

        // Rows judged empty show the origin or destination prompt as their text; all other rows
        // show the stop's name.
        if (stops[position] == null || stops[position].equals("")) {
            if (isOrigin) {
                holder.venueLabel?.setText(activity.getString(R.string.use_tickets_origin))
            } else {
                holder.venueLabel?.setText(activity.getString(R.string.use_tickets_destination))
            }
        } else {
            holder.venueLabel?.setText(stops[position].stopName)
        }

        holder.view?.setVisibility(View.VISIBLE)
        holder.view?.setBackgroundColor(confHelper.collectionThemeBackgroundColor)
        return view
    }

    class ViewHolder {
        var venueLabel: TextView? = null
        var view: View? = null
    }

    init {
        // Injection runs first so that confHelper is set before getView reads it.
        CustomerMobileApp.component.inject(this)
        this.stops.clear()
        // A null stops list throws here because of the non-null assertion.
        this.stops.addAll(stops!!)
        // This default Stop is the trailing entry that getCount leaves out.
        this.stops.add(Stop())
    }
}
