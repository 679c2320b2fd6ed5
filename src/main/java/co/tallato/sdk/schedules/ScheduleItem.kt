package co.tallato.sdk.schedules

import com.google.gson.annotations.SerializedName

/**
 * One column of a timetable.
 */
data class ScheduleItem(

    /** What the column shows: "$trip_short_name", "$trip_departure_time", "$trip_arrival_time" or "$trip_time". */
    @SerializedName("key")
    val key: String? = null,

    /** The column's heading. */
    @SerializedName("name")
    val name: String? = null
)
