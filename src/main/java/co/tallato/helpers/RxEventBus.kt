package co.tallato.helpers

import javax.inject.Inject
import javax.inject.Singleton

import rx.Observable
import rx.subjects.PublishSubject
import rx.subjects.SerializedSubject

/**
 * The app's one event bus: an event posted anywhere reaches every subscriber of its class at that
 * time.
 */
@Singleton
class RxEventBus @Inject constructor() {

    private val bus = SerializedSubject(PublishSubject.create<Any>())

    fun postEvent(event: Any) {
        bus.onNext(event)
    }

    fun <T> observeEvents(eventClass: Class<T>): Observable<T> = bus.ofType(eventClass)
}
