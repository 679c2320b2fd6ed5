/*
 * Deletes a saved PayPal account by passing its token to PaymentsRepository.deletePayPalAccount
 * and returning that Observable of Data.
 */
package co.tallato.domain.interactor.payments

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.Data
import co.tallato.domain.repository.PaymentsRepository

import rx.Observable
import rx.Scheduler

/**
 * Removes a saved PayPal account; the request value is its PayPal token.
 */
class DeletePayPalAccountUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
                                             postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<String, Data, PaymentsRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {

    /**
     * The token goes on unchanged, and the repository's Observable is returned as it is, with no
     * mapping or null check here.
     */
    override fun buildObservable(requestValues: String): Observable<Data> {
        return repository.deletePayPalAccount(requestValues)
    }
}
