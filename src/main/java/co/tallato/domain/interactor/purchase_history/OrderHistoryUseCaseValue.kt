package co.tallato.domain.interactor.purchase_history

import co.tallato.domain.interactor.UseCase

/**
 * A page of the purchase history: pageNo from 1, perPage orders a page, sorted by sortBy in order
 * (ASC or DESC).
 */
class OrderHistoryUseCaseValue(val perPage: Int, val pageNo: Int, val sortBy: String, val order: String) : UseCase.RequestValues
