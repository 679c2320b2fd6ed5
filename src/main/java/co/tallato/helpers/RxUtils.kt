package co.tallato.helpers

import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import javax.inject.Inject

class RxUtils @Inject constructor() {

    /** Runs the work on the io scheduler and delivers on the main thread. */
    fun <T> applySchedulers(): Observable.Transformer<T, T> = Observable.Transformer {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
