package co.tallato.data.fare_medium.local

import co.tallato.domain.model.fare_medium.FareMedium
import co.tallato.domain.model.fare_medium.fare_contents.FareMediumContents
import rx.Observable

/** The last fare media and contents fetched, for use without a network. */
interface FareMediumLocalEntityStore {
    fun getFareMediums(): Observable<List<FareMedium>>
    fun saveFareMediums(fareMediums: List<FareMedium>): Observable<List<FareMedium>>
    fun getFareMediumContents(fareMediumUuid: String): Observable<FareMediumContents>
    fun saveFareMediumContents(fareMediumUuid: String, fareMediumContents: FareMediumContents): Observable<FareMediumContents>
}
