/*
 * A suspending use case that looks up InComm stores near a coordinate through PaymentsRepository
 * and returns the store list response.
 */
package co.tallato.domain.interactor.payments

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.incomm.IncommStoreListResponse
import co.tallato.domain.repository.PaymentsRepository
import javax.inject.Inject

/**
 * InComm retailers within radius of a coordinate, for paying the order in cash.
 */
class GetRetailersWithLocationUseCase @Inject constructor(
    val paymentsRepository: PaymentsRepository,
    errorHandler: ErrorHandler
) : UseCaseV2<GetRetailersWithLocationUseCaseValue, IncommStoreListResponse>(errorHandler) {

    /**
     * The arguments go by position: lattitude, logitude, radius, then orderUuid. Swapping the two
     * coordinates would search the wrong place, and the result would still look valid.
     */
    override suspend fun execute(requestValues: GetRetailersWithLocationUseCaseValue): Response<IncommStoreListResponse> =
        paymentsRepository.getIncommRetailerWithLocation(
            requestValues.lattitude,
            requestValues.logitude,
            requestValues.radius,
            requestValues.orderUuid
        )
}
