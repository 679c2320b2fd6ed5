package co.tallato.domain.interactor.product.order

import co.tallato.domain.interactor.UseCase
import co.tallato.sdk.model.product_search.entity.EntityResult

class CreateOrderUseCaseValue(val cartItems: List<EntityResult>, val fareMediumId: String?) : UseCase.RequestValues
