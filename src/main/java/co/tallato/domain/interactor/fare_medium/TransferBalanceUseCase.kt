/*
 * A suspending use case that passes a transfer request straight to
 * FareMediumRepository.transferBalance.
 */
package co.tallato.domain.interactor.fare_medium

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.FareMediumRepository
import javax.inject.Inject

/**
 * Moves stored value from one fare medium to another.
 */
class TransferBalanceUseCase @Inject constructor(
    val repository: FareMediumRepository,
    errorHandler: ErrorHandler
) : UseCaseV2<TransferBalanceRequestData, Unit>(errorHandler) {

    /**
     * The whole TransferBalanceRequestData goes on unchanged. The returned Response<Unit> carries
     * only success or errors, with no data.
     */
    override suspend fun execute(requestValues: TransferBalanceRequestData): Response<Unit> =
        repository.transferBalance(requestValues)
}
