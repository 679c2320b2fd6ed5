package co.tallato.domain.interactor.product.order.card

import android.app.Application

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.product.order.CreateOrderUseCase
import co.tallato.domain.interactor.product.order.MakePaymentUseCase
import co.tallato.domain.interactor.product.order.MakePaymentUseCaseValue
import co.tallato.domain.repository.ProductRepository
import co.tallato.sdk.model.common.Order
import co.tallato.sdk.network_impl.BMNetwork
import co.tallato.sdk.post_body.PostOrderPayment

import rx.Observable
import rx.Scheduler

/**
 * Pays an order with a saved card; the server charges it through its payment gateway. The order
 * is the one checkout created, so only the payment use case is called.
 */
class CardPurchaseUseCase(repository: ProductRepository, threadScheduler: Scheduler,
                          postExecutionScheduler: Scheduler, application: Application,
                          createOrderUseCase: CreateOrderUseCase,
                          private val makePaymentUseCase: MakePaymentUseCase,
                          bmNetwork: BMNetwork)
    : UseCase<CardPurchaseUseCaseValue, Order, ProductRepository>(repository, threadScheduler,
        postExecutionScheduler, application) {

    override fun buildObservable(requestValues: CardPurchaseUseCaseValue): Observable<Order> =
        makePaymentUseCase.buildObservable(MakePaymentUseCaseValue(requestValues.orderUuid,
            PostOrderPayment(CARD, requestValues.card.uuid)))

    companion object {
        const val CARD = "card"
    }
}
