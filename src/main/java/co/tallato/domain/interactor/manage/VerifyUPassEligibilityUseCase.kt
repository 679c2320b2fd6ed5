package co.tallato.domain.interactor.manage

import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.BmErrorHandler
import co.tallato.domain.model.common.Data
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.manage.UPassEligibility
import co.tallato.domain.repository.ManageRepository

/** Checks that the rider belongs to the institution and, if so, puts its U-Pass on the card. */
class VerifyUPassEligibilityUseCase(private val repository: ManageRepository, handler: BmErrorHandler) :
    UseCaseV2<UPassEligibility, Data>(handler) {

    override suspend fun execute(requestValues: UPassEligibility): Response<Data> = repository.verifyUPassEligibility(requestValues)
}
