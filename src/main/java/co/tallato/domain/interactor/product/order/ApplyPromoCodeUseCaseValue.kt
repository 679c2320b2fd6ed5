/*
 * The order to discount and the promo code, both non-null.
 */
package co.tallato.domain.interactor.product.order

import co.tallato.domain.interactor.UseCase

class ApplyPromoCodeUseCaseValue(val orderUuid: String, val promoCode: String) : UseCase.RequestValues
