package co.tallato.domain.interactor.product.order

import co.tallato.domain.interactor.UseCase
import co.tallato.sdk.model.product_search.entity.EntityResult

/** The cart's products, or a wallet reload: the wallet's uuid and the amount in cents. */
class CreateOrderUseCaseValue(val cartItems: List<EntityResult>, val fareMediumId: String?,
                              val walletUuid: String? = null, val loadAmount: Int? = null) : UseCase.RequestValues
