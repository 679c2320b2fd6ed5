package co.tallato.sdk.model.config

import com.google.gson.annotations.SerializedName

/**
 * When the app asks for a rating: after [sessions] launches within a window of
 * [resetTheCountMinutes], at most [noOfPopUps] times, [delayForEachPopUpMinutes] apart.
 */
data class AppRatingConfiguration(

    @SerializedName("play_store_link")
    val playStoreLink: String? = null,

    @SerializedName("feed_back_email")
    val feedBackEmail: String? = null,

    @SerializedName("reset_the_count_minutes")
    val resetTheCountMinutes: Int? = null,

    @SerializedName("delay_for_each_pop_up_minutes")
    val delayForEachPopUpMinutes: Int? = null,

    @SerializedName("sessions")
    val sessions: Int? = null,

    @SerializedName("no_of_pop_ups")
    val noOfPopUps: Int? = null
)
