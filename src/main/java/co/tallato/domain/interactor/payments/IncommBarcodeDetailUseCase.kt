package co.tallato.domain.interactor.payments

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.incomm.IncommBarcodeDetail
import co.tallato.domain.repository.PaymentsRepository
import javax.inject.Inject

/**
 * The barcode to pay an InComm order in cash; the request value is the order's uuid.
 */
class IncommBarcodeDetailUseCase @Inject constructor(
    val paymentsRepository: PaymentsRepository,
    errorHandler: ErrorHandler
) : UseCaseV2<String, IncommBarcodeDetail>(errorHandler) {

    override suspend fun execute(requestValues: String): Response<IncommBarcodeDetail> =
        paymentsRepository.getIncommBarcodeDetails(requestValues)
}
