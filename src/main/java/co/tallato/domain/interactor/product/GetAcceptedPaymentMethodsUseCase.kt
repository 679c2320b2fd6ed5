/*
 * Asks ProductRepository which payments an organization accepts and narrows the wrapped response
 * to its acceptedPayments list of strings.
 */
package co.tallato.domain.interactor.product

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.responseObservable
import co.tallato.domain.repository.ProductRepository

import rx.Observable
import rx.Scheduler

/**
 * The names of the payments the organization accepts (for example "card", "googlepay", "incomm").
 */
class GetAcceptedPaymentMethodsUseCase(repository: ProductRepository, threadScheduler: Scheduler,
                                       postExecutionScheduler: Scheduler, application: Application)
    : UseCase<GetAcceptedPaymentMethodsUseCaseValue, List<String>, ProductRepository>(repository,
        threadScheduler, postExecutionScheduler, application) {

    /**
     * A null response or a null acceptedPayments becomes emptyList(), so subscribers always get a
     * list. For example, a reply without acceptedPayments yields [] and so offers no payment
     * options.
     */
    override fun buildObservable(requestValues: GetAcceptedPaymentMethodsUseCaseValue): Observable<List<String>> =
        responseObservable { repository.getAcceptedPaymentMethods(requestValues.organizationUuid) }
            .map { it?.acceptedPayments ?: emptyList() }
}
