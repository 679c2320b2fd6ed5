/*
 * Saves a PayPal account by passing the JSON body unchanged to PaymentsRepository.addPayPalAccount
 * and returning its Observable of Data.
 */
package co.tallato.domain.interactor.payments

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.repository.PaymentsRepository

import com.google.gson.JsonObject

import rx.Observable
import rx.Scheduler

/**
 * Saves a PayPal account; the request value is the JSON body the server takes.
 */
class AddPayPalAccountUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
                                          postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<JsonObject, Data, PaymentsRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {

    /**
     * Unlike the nullable overrides nearby, this request value is non-null, so no !! is needed.
     */
    override fun buildObservable(requestValues: JsonObject): Observable<Data> {
        // There is no mapping; the repository's Observable is returned as it is.
        return repository.addPayPalAccount(requestValues)
    }
}
