package co.tallato.domain.interactor

import co.tallato.domain.model.common.Response
import co.tallato.sdk.BMErrors
import kotlinx.coroutines.runBlocking
import rx.Observable

/**
 * A suspend repository call as the Observable of an Rx use case: the response's data, or its
 * errors as BMErrors. The call runs when the Observable is subscribed.
 */
fun <T> responseObservable(call: suspend () -> Response<T>): Observable<T?> =
    Observable.fromCallable { runBlocking { call() } }.flatMap { response ->
        if (response.errors.isEmpty()) Observable.just(response.data) else Observable.error(BMErrors(response.errors))
    }
