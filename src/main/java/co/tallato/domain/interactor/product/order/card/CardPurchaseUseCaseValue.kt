/*
 * Carries the uuid of the order and the card that pays for it.
 */
package co.tallato.domain.interactor.product.order.card

import co.tallato.domain.interactor.UseCase
import co.tallato.sdk.model.payment_methods.Card

class CardPurchaseUseCaseValue(val orderUuid: String, val card: Card) : UseCase.RequestValues
