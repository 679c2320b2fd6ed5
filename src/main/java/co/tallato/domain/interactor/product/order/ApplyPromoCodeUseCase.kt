/*
 * Sends an order uuid and a promo code to ProductRepository.applyPromoCode and emits only the
 * order taken from the wrapped response.
 */
package co.tallato.domain.interactor.product.order

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.responseObservable
import co.tallato.domain.repository.ProductRepository
import co.tallato.sdk.model.common.Order

import rx.Observable
import rx.Scheduler

/**
 * Applies a promo code to an unpaid order; the order comes back with its new total.
 */
class ApplyPromoCodeUseCase(repository: ProductRepository, threadScheduler: Scheduler,
                            postExecutionScheduler: Scheduler, application: Application)
    : UseCase<ApplyPromoCodeUseCaseValue, Order, ProductRepository>(repository, threadScheduler,
        postExecutionScheduler, application) {

    /**
     * it?.order yields null when the response element is null, even though the Observable is typed
     * Order, so a subscriber may receive a null order.
     */
    override fun buildObservable(requestValues: ApplyPromoCodeUseCaseValue): Observable<Order> =
        responseObservable { repository.applyPromoCode(requestValues.orderUuid, requestValues.promoCode) }
            .map { it?.order }
}
