package co.tallato.domain.interactor.init_fare_capping

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.init_fare_capping.InitFareCappingData
import co.tallato.domain.repository.ManageRepository
import javax.inject.Inject

/** Reads the fare caps of one fare medium; the request value is the fare medium's fare_medium_id. */
class GetInitFareCappingUseCase @Inject constructor(
    val repository: ManageRepository,
    errorHandler: ErrorHandler
) : UseCaseV2<String, InitFareCappingData>(errorHandler) {

    override suspend fun execute(requestValues: String): Response<InitFareCappingData> =
        repository.getInitFareCapping(requestValues)
}
