package co.tallato.domain.interactor.product.order

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.responseObservable
import co.tallato.domain.repository.ProductRepository
import co.tallato.sdk.model.common.Order
import co.tallato.sdk.post_body.PostOrder
import co.tallato.sdk.post_body.PostOrderItem

import rx.Observable
import rx.Scheduler

/**
 * Creates the unpaid order of the cart's products (for the fare medium, if one is given), or of a
 * wallet reload; the server prices it.
 */
class CreateOrderUseCase(repository: ProductRepository, threadScheduler: Scheduler,
                         postExecutionScheduler: Scheduler, application: Application)
    : UseCase<CreateOrderUseCaseValue, Order, ProductRepository>(repository, threadScheduler,
        postExecutionScheduler, application) {

    override fun buildObservable(requestValues: CreateOrderUseCaseValue): Observable<Order> {
        val items = requestValues.cartItems.map {
            PostOrderItem(it.uuid, it.quantity, it.inputFields)
        }
        return responseObservable { repository.createOrder(PostOrder(items, requestValues.fareMediumId,
            requestValues.walletUuid, requestValues.loadAmount)) }
            .map { it?.order }
    }
}
