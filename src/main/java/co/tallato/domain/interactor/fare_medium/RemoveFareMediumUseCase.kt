/*
 * Removes a fare medium by UUID. execute hands fareMediumId straight to the repository's
 * removeFareMedium and returns that Response unchanged; the injected errorHandler is only passed
 * to the UseCaseV2 base.
 */
package co.tallato.domain.interactor.fare_medium

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.FareMediumRepository
import javax.inject.Inject

/** Removes fareMediumUuid
 * @param fareMediumId : uuid of the fareMedium **/
class RemoveFareMediumUseCase @Inject constructor(
    val repository: FareMediumRepository,
    private val errorHandler: ErrorHandler
) : UseCaseV2<RemoveFareMediumUseCase.RemoveFareMediumRequestValue, Any?>(errorHandler) {

    override suspend fun execute(requestValues: RemoveFareMediumRequestValue): Response<Any?> {
        return repository.removeFareMedium(requestValues.fareMediumId)
    }

    /**
     * Wraps the single id string execute needs. Nothing validates it, so an empty or malformed id
     * reaches the repository as is.
     */
    class RemoveFareMediumRequestValue(val fareMediumId: String)
}
