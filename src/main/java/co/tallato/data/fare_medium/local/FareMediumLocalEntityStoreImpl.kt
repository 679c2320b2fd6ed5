/*
 * Stores the fare media as one JSON list under a fixed key, and each medium's contents under a
 * fixed prefix plus that medium's UUID. Both go through the injected Gson. Every method wraps its
 * work in Observable.fromCallable, so nothing is read or written until a subscriber subscribes. An
 * exception thrown inside reaches the subscriber as onError.
 */
package co.tallato.data.fare_medium.local

import android.content.SharedPreferences
import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.fare_medium.fare_contents.FareMediumContents
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import rx.Observable

/**
 * Keeps the fare media and each one's contents as JSON in shared preferences. Contents never saved
 * come back as an error.
 */
class FareMediumLocalEntityStoreImpl(private val sharedPreferences: SharedPreferences, private val gson: Gson) :
    FareMediumLocalEntityStore {

    override fun getFareMediums(): Observable<List<FareMedium>> = Observable.fromCallable {
        val json = sharedPreferences.getString(KEY_FARE_MEDIUMS, null)
        // A missing list gives an empty list rather than an error. The TypeToken keeps the List's
        // element type, which a plain class literal would lose.
        json?.let { gson.fromJson<List<FareMedium>>(it, object : TypeToken<List<FareMedium>>() {}.type) } ?: emptyList()
    }

    override fun saveFareMediums(fareMediums: List<FareMedium>): Observable<List<FareMedium>> = Observable.fromCallable {
        // apply() writes to disk in the background, but later reads on the same preferences
        // already see the new value. The observable emits the list it was given.
        sharedPreferences.edit().putString(KEY_FARE_MEDIUMS, gson.toJson(fareMediums)).apply()
        fareMediums
    }

    override fun getFareMediumContents(fareMediumUuid: String): Observable<FareMediumContents> = Observable.fromCallable {
        // For example, the UUID "abc" is read from the key "fare_medium_contents_abc"; a key never
        // written ends the stream with NoSuchElementException.
        val json = sharedPreferences.getString(KEY_CONTENTS + fareMediumUuid, null)
            ?: throw NoSuchElementException("No saved contents for fare medium $fareMediumUuid")
        gson.fromJson(json, FareMediumContents::class.java)
    }

    override fun saveFareMediumContents(fareMediumUuid: String, fareMediumContents: FareMediumContents): Observable<FareMediumContents> =
        Observable.fromCallable {
            sharedPreferences.edit().putString(KEY_CONTENTS + fareMediumUuid, gson.toJson(fareMediumContents)).apply()
            fareMediumContents
        }

    companion object {
        private const val KEY_FARE_MEDIUMS = "fare_mediums"
        private const val KEY_CONTENTS = "fare_medium_contents_"
    }
}
