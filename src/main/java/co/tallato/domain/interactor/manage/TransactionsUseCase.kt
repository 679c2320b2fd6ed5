package co.tallato.domain.interactor.manage

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.fare_medium.TransactionsResponse
import co.tallato.domain.repository.ManageRepository

/**
 * Use case being used to get transactions for a fare media according to some provided parameters.
 */
class TransactionsUseCase(val repository: ManageRepository,handler :ErrorHandler) :
    UseCaseV2<TransactionRequestValues, TransactionsResponse>(handler) {

    /**
     * Fetches one page of transactions for fareMediaId; pageIndex picks the page, and both go to
     * the repository as given.
     */
    override suspend fun execute(
        requestValues: TransactionRequestValues
    ): Response<TransactionsResponse> = repository.getTransactionsAsync(
        requestValues.fareMediaId,
        requestValues.pageIndex
    )
}
