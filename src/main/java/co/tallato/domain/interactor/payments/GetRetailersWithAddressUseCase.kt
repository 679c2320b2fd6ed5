/*
 * A suspending use case that looks up InComm stores near a text address through PaymentsRepository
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
 * InComm retailers within radius of a text address, for paying the order in cash.
 */
class GetRetailersWithAddressUseCase @Inject constructor(
    val paymentsRepository: PaymentsRepository,
    errorHandler: ErrorHandler
) : UseCaseV2<GetRetailersWithAddressUseCaseValue, IncommStoreListResponse>(errorHandler) {

    /**
     * The address, radius and orderUuid are passed by position in that order, so the repository's
     * parameter order must match. The order uuid ties the search to the order being paid.
     */
    override suspend fun execute(requestValues: GetRetailersWithAddressUseCaseValue): Response<IncommStoreListResponse> =
        paymentsRepository.getIncommRetailerWithAddress(
            requestValues.address,
            requestValues.radius,
            requestValues.orderUuid
        )
}
