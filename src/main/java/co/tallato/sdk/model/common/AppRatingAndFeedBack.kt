package co.tallato.sdk.model.common

import com.google.gson.annotations.SerializedName

/**
 * The app-rating pop-up's counters, kept on the device as JSON by RatingAndFeedBackHelper. The
 * dates are strings as ApiUtility.getSFromCalendar writes them.
 */
data class AppRatingAndFeedBack(

    /** When the current counting window began; null or empty before the first launch. */
    @SerializedName("start_date")
    var startDate: String? = null,

    @SerializedName("no_of_pop_up_shown")
    var noOfPopUpShown: Int = 0,

    @SerializedName("sessions")
    var sessions: Int = 0,

    /** Empty while no pop-up has been shown in the current window. */
    @SerializedName("pop_up_last_shown_date")
    var popUpLastShownDate: String? = null

)
