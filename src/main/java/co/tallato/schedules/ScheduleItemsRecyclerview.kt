/*
 * Shows trips between a chosen origin and destination stop, backed by either a StopTime list or a
 * Schedule list. The StopTime list is used whenever it is non-null. The init block sorts whichever
 * list is used by departure time. Each bind converts the departure and arrival times from the
 * agency's time zone to the stops' time zones. It then fills up to four row TextViews in order
 * from the scheduleItems keys and hides the slots that have no key. Agencies are looked up by ID
 * to supply time zones, and clear() empties both lists.
 */
package co.tallato.schedules

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import co.tallato.gtfs.Agency
import co.tallato.gtfs.DataObjects.Schedule
import co.tallato.gtfs.Stop
import co.tallato.gtfs.StopTime
import co.tallato.sdk.TallatoSDK
import co.tallato.sdk.schedules.ScheduleItem
import org.octa.tallato.R
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Comparator
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.TimeUnit

class ScheduleItemsRecyclerview
/**
 * @param schedules List of Schedules
 */
(private val stopTimes: MutableList<StopTime>?, private val schedules: MutableList<Schedule>?, private val scheduleItems: List<ScheduleItem>?, // List of key-values
 private val stopOrigin: Stop?, private val stopDestination: Stop?, private val agencies: List<Agency>?) : RecyclerView.Adapter<ScheduleItemsRecyclerview.ViewHolder>() {

    init {
        if (stopTimes != null)
            Collections.sort(stopTimes, StopTimeComparator())
        else
            Collections.sort(schedules, ScheduleComparator())
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    private inner class ScheduleComparator : Comparator<Schedule> {
        override fun compare(lhs: Schedule, rhs: Schedule): Int {
            val parseTime = parseTime(lhs.tripDepartureTime, rhs.tripDepartureTime)
            // Sorts in ascending order of parsed time; for example, "08:00:00" against "09:15:00"
            // gives -1, so it sorts earlier.
            return if (parseTime.second > parseTime.first) -1 else if (parseTime.first == parseTime.second) 0 else 1
        }
    }

    private inner class StopTimeComparator : Comparator<StopTime> {
        override fun compare(lhs: StopTime, rhs: StopTime): Int {
            val parseTime = parseTime(lhs.departureTime, rhs.departureTime)
            return if (parseTime.second > parseTime.first) -1 else if (parseTime.first.equals(parseTime.second)) 0 else 1
        }
    }

    /**
     * Date formatter
     *
     * @param time String
     * @return String formatted date
     */
    private fun dateFormatter(time: String): String {
        // Turns a 24-hour "HH:mm:ss" string into 12-hour form, for example "14:05:00" becomes
        // "2:05 PM" (the AM/PM marker follows the device locale); input that cannot be parsed is
        // formatted from the current time instead.
        var date: Date
        val srcDf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        val destDf = SimpleDateFormat("h:mm a", Locale.getDefault())
        date = Date()
        try {
            date = srcDf.parse(time)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return destDf.format(date)
    }

    /**
     * Get Agency
     *
     * @param agencyId Agency ID
     * @return Agency, else null
     */
    private fun getAgency(agencyId: String?): Agency? {
        // Linear search in which the first matching agency_id wins; it returns null when agencies
        // is null or nothing matches.
        if (this.agencies != null) {
            for (agency in agencies) {
                if (agency.agency_id == agencyId) {
                    return agency
                }
            }
        }
        return null
    }

    /**
     * Converts the departure/arrival time from the agency's time zone to the stop's time zone
     *
     * @param isDeparture true for the departure time, false for the arrival time
     */
    private fun getStopTimeZoneTime(schedule: Schedule?, stopTime: StopTime?, isDeparture: Boolean): String {
        // The schedule takes priority over the stopTime for both the agency ID and the time
        // string; if both are null, the non-null assertion below throws.
        val selectedAgencyId: String? = schedule?.agencyId ?: stopTime?.agencyId
        var time: String = if (isDeparture) {
            if (schedule != null) schedule.tripDepartureTime else stopTime!!.departureTime
        } else {
            if (schedule != null) schedule.tripArrivalTime else stopTime!!.arrivalTime
        }
        val agency = getAgency(selectedAgencyId)
        // Without a matching agency, the raw time string is returned unchanged; otherwise it is
        // parsed in the agency's zone and re-formatted in the stop's zone, for example "08:00:00"
        // in America/Los_Angeles becomes "09:00:00" for a stop in America/Denver.
        if (agency != null) {    // Set the time using the agency's time zone
            val sourceFormat = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
            sourceFormat.timeZone = TimeZone.getTimeZone(agency.agency_timezone)
            val destFormatter = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
            try {
                val stop = if (isDeparture) stopOrigin else stopDestination
                if (stop?.stopTimezone != null) {
                    destFormatter.timeZone = TimeZone.getTimeZone(stop.stopTimezone)
                } else {
                    // With no stop time zone the string is formatted back into the agency zone, so
                    // the time comes out unchanged.
                    destFormatter.timeZone = sourceFormat.timeZone
                }
                time = destFormatter.format(sourceFormat.parse(time))
            } catch (e: ParseException) {
                e.printStackTrace()
            }

        }
        return time
    }

    // Each time is parsed in its stop's zone, else its agency's zone, else the device default; the
    // agencies come from the stops' agenctId, and the difference is formatted by the SDK's
    // getElapsedTime.
    private fun getTripTime(arrives: String, departs: String): String {
        //Format: HH:mm:ss
        try {
            val arrivalFormat = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
            val departureFormat = SimpleDateFormat("HH:mm:ss", Locale.ROOT)
            val arrivalAgency = getAgency(stopDestination?.agenctId)
            if (arrivalAgency != null) {
                if (stopDestination?.stopTimezone != null) {
                    arrivalFormat.timeZone = TimeZone.getTimeZone(stopDestination.stopTimezone)
                } else {
                    arrivalFormat.timeZone = TimeZone.getTimeZone(arrivalAgency.agency_timezone)
                }
            }
            val departureAgency = getAgency(stopOrigin?.agenctId)
            if (departureAgency != null) {
                if (stopOrigin?.stopTimezone != null) {
                    departureFormat.timeZone = TimeZone.getTimeZone(stopOrigin.stopTimezone)
                } else {
                    departureFormat.timeZone = TimeZone.getTimeZone(departureAgency.agency_timezone)
                }
            }

            val arrivalTime = Calendar.getInstance()
            val departureTime = Calendar.getInstance()
            arrivalTime.time = arrivalFormat.parse(arrives)
            departureTime.time = departureFormat.parse(departs)

            return TallatoSDK.SDKUtility.getElapsedTime(getTimeDifferenceInMillis(arrivalTime.timeInMillis, departureTime.timeInMillis), false)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        // Reached only after a parse failure, so the trip time shows as empty.
        return ""
    }

    private fun getTimeDifferenceInMillis(arrivalTimeInMillis: Long, departuretTmeInMillis: Long): Long {
        val difference = arrivalTimeInMillis - departuretTmeInMillis
        // A negative difference is treated as a trip past midnight and one day is added; for
        // example, departing 23:30 and arriving 00:15 gives -23h15m + 24h = 45 minutes.
        return if (difference <= -1) (arrivalTimeInMillis + TimeUnit.DAYS.toMillis(1) - departuretTmeInMillis) else difference
    }

    /**
     * Parses both times into milliseconds
     *
     * @param lhs String
     * @param rhs String
     * @return Pair of Longs
     */
    private fun parseTime(lhs: String, rhs: String?): Pair<Long, Long> {
        // If lhs fails to parse, rhs is not parsed and both values come from Dates made at the
        // current time; if only rhs fails, rhs keeps the current time.
        val sdf = SimpleDateFormat("HH:mm:ss", Locale.getDefault())
        var lhsTime = Date()
        var rhsTime = Date()
        try {
            lhsTime = sdf.parse(lhs)
        } catch (e: ParseException) {
            e.printStackTrace()
            return Pair(lhsTime.time, rhsTime.time)
        }

        try {
            rhsTime = sdf.parse(rhs)
        } catch (e: ParseException) {
            e.printStackTrace()
        }

        return Pair(lhsTime.time, rhsTime.time)
    }

    /**
     * Clears the stop times and schedules
     */
    fun clear() {
        // Empties the same list objects that were passed to the constructor, then refreshes the
        // view.
        if (stopTimes != null)
            stopTimes.clear()
        if (schedules != null)
            schedules.clear()
        notifyDataSetChanged()
    }

    /**
     * Total number of stop times, else of schedules
     */
    override fun getItemCount(): Int {
        // When stopTimes is null, schedules must be non-null or the assertion throws.
        return if (stopTimes == null) schedules!!.size else stopTimes.size
    }

    /**
     * Adapter view binding
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val cardView = holder.itemView
        // Both lists are indexed at position, and getStopTimeZoneTime uses whichever entry is
        // non-null.
        val formattedDepartureTime = getStopTimeZoneTime(schedules?.get(position), stopTimes?.get(position), true)
        val formattedArrivalTime = getStopTimeZoneTime(schedules?.get(position), stopTimes?.get(position), false)
        // The trip ID comes from the stop time first and falls back to the schedule.
        var scheduleName: String? = stopTimes?.get(position)?.tripId
        if (scheduleName == null) {
            scheduleName = schedules?.get(position)?.tripId
        }
        val cardItemIds = mutableListOf<TextView?>(
            cardView.findViewById(co.tallato.R.id.textViewTrain),
            cardView.findViewById(co.tallato.R.id.textViewDeparts),
            cardView.findViewById(co.tallato.R.id.textViewArrivals),
            cardView.findViewById(co.tallato.R.id.textViewTrips)
        )

        // Hide the fields that have no key-value pair
        for (i in cardItemIds.indices) {
            // The i-th key drives the i-th TextView; for example, two schedule items hide slots 2
            // and 3, and a key that matches none of the four cases leaves its slot untouched.
            if (scheduleItems == null || scheduleItems.size - 1 < i) {
                cardItemIds[i]?.setVisibility(View.GONE)
            } else if (scheduleItems[i].key.equals("\$trip_short_name", ignoreCase = true)) {
                cardItemIds[i]?.setText(scheduleName)
            } else if (scheduleItems[i].key.equals("\$trip_departure_time", ignoreCase = true)) {
                cardItemIds[i]?.setText(dateFormatter(formattedDepartureTime))
            } else if (scheduleItems[i].key.equals("\$trip_arrival_time", ignoreCase = true)) {
                cardItemIds[i]?.setText(dateFormatter(formattedArrivalTime))
            } else if (scheduleItems[i].key.equals("\$trip_time", ignoreCase = true)) {
                // Trip duration is computed from the stop-zone strings, not the display-formatted
                // ones.
                cardItemIds[i]?.setText(getTripTime(formattedArrivalTime, formattedDepartureTime))
            }
        }
    }

    /**
     * Creates the schedule row view
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.schedules_adapter_row, parent, false)
        return ViewHolder(v)
    }
}
