package co.tallato.domain.interactor.fare_medium

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.LoadConfig
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.FareMediumRepository
import javax.inject.Inject

/**
 * The load limits of fare media, such as the most a card may hold.
 */
class GetAutoLoadConfigUseCase @Inject constructor(
    val repository: FareMediumRepository,
    errorHandler: ErrorHandler
) : UseCaseV2<Unit, LoadConfig>(errorHandler) {

    override suspend fun execute(requestValues: Unit): Response<LoadConfig> =
        repository.getAutoLoadConfig()
}
