package co.tallato.domain.interactor.fare_medium

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.FareMediumRepository
import javax.inject.Inject

/**
 * This used to updateFareMediumState
 * @param fareMediumId is the id of fareMedium
 * @param newState is the new which needs to be updated
 */
class UpdateFareMediumStateUseCase @Inject constructor(
    val repository: FareMediumRepository,
    private val errorHandler: ErrorHandler
) : UseCaseV2<UpdateFareMediumStateUseCase.UpdateFareMediumRequestValue, Any?>(errorHandler) {

    override suspend fun execute(requestValues: UpdateFareMediumRequestValue): Response<Any?> {
        // newState is forwarded as is; this class checks no range for it.
        return repository.updateFareMediumState(requestValues.fareMediumId, requestValues.newState)
    }

    /**
     * Declared inner, so it can only be created through an instance, as in
     * useCase.UpdateFareMediumRequestValue(id, state).
     */
    inner class UpdateFareMediumRequestValue(
        val fareMediumId: String,
        val newState: Int
    )
}
