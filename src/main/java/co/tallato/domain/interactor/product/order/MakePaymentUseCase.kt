package co.tallato.domain.interactor.product.order

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.responseObservable
import co.tallato.domain.repository.ProductRepository
import co.tallato.sdk.model.common.Order

import rx.Observable
import rx.Scheduler

/**
 * Pays an order with one payment; the paid order comes back (an InComm order stays
 * PAYMENTS_PENDING until it is paid at a store).
 */
class MakePaymentUseCase(repository: ProductRepository, threadScheduler: Scheduler,
                         postExecutionScheduler: Scheduler, application: Application)
    : UseCase<MakePaymentUseCaseValue, Order, ProductRepository>(repository, threadScheduler,
        postExecutionScheduler, application) {

    override fun buildObservable(requestValues: MakePaymentUseCaseValue): Observable<Order> =
        responseObservable { repository.makePayment(requestValues.orderUuid, requestValues.payment) }
            .map { it?.order }
}
