/*
 * Deletes a saved payment method by uuid through PaymentsRepository.deletePaymentMethod. It emits
 * the whole BMResponse rather than extracted data.
 */
package co.tallato.domain.interactor.payments

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.model.common.BMResponse
import co.tallato.domain.repository.PaymentsRepository

import rx.Observable
import rx.Scheduler

/**
 * Removes a saved payment method; the request value is its uuid.
 */
class DeletePaymentMethodUseCase constructor(repository: PaymentsRepository, threadScheduler: Scheduler?,
                                             postExecutionScheduler: Scheduler?, application: Application?)
    : UseCase<String, BMResponse, PaymentsRepository>(repository,
        threadScheduler,
        postExecutionScheduler,
        application) {

    /**
     * With BMResponse as the result type, subscribers receive the response envelope itself, not a
     * Data payload.
     */
    override fun buildObservable(requestValues: String): Observable<BMResponse> {
        // The uuid passes through unchanged.
        return repository.deletePaymentMethod(requestValues)
    }
}
