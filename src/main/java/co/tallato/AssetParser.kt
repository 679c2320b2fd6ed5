package co.tallato

import android.content.Context

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName
import com.google.gson.reflect.TypeToken

import javax.inject.Inject

/**
 * Reader of the data files the app ships in its assets.
 */
class AssetParser @Inject constructor(private val context: Context, private val gson: Gson) {

    /** A country or a US state: its name and its code. */
    data class Place(
        @SerializedName("name") val name: String,
        @SerializedName("code") val code: String
    )

    /** The countries a card's billing address may be in (assets/countries.json). */
    fun loadCountries(): List<Place> = load("countries.json")

    /** The US states (assets/us_states.json). */
    fun loadStates(): List<Place> = load("us_states.json")

    private fun load(fileName: String): List<Place> = context.assets.open(fileName).bufferedReader().use {
        gson.fromJson(it, object : TypeToken<List<Place>>() {}.type)
    }
}
