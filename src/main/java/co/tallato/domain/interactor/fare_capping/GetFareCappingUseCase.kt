/*
 * A suspending use case that returns the repository's list of fare caps as a Response, with the
 * ErrorHandler handed to UseCaseV2.
 */
package co.tallato.domain.interactor.fare_capping

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.fare_capping.FareCapping
import co.tallato.domain.repository.FareCappingRepository
import javax.inject.Inject

/** Reads the account's fare caps from the server. */
class GetFareCappingUseCase @Inject constructor(
    val repository: FareCappingRepository,
    errorHandler: ErrorHandler
) : UseCaseV2<Unit, List<FareCapping>>(errorHandler) {

    /**
     * The Unit input is ignored, and each call goes to the repository; nothing is cached here.
     */
    override suspend fun execute(requestValues: Unit): Response<List<FareCapping>> = repository.getFareCapping()
}
