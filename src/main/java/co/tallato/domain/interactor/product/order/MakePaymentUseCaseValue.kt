/*
 * The order to pay and the one PostOrderPayment to pay it with.
 */
package co.tallato.domain.interactor.product.order

import co.tallato.domain.interactor.UseCase
import co.tallato.sdk.post_body.PostOrderPayment

class MakePaymentUseCaseValue(val orderUuid: String, val payment: PostOrderPayment) : UseCase.RequestValues
