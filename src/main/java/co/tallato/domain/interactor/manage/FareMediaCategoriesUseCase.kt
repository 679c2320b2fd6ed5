/*
 * Fetches the fare media categories from ManageRepository; the request carries no values, so
 * execute ignores its EmptyRequestValues argument.
 */
package co.tallato.domain.interactor.manage

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.model.manage.FareCategoryResponse
import co.tallato.domain.repository.ManageRepository

class FareMediaCategoriesUseCase(val repository: ManageRepository, handler: ErrorHandler) : UseCaseV2<UseCase.EmptyRequestValues, FareCategoryResponse>(handler) {

    override suspend fun execute(requestValues: UseCase.EmptyRequestValues): Response<FareCategoryResponse> {

        // The repository's Response is returned as is, with no mapping or filtering of the
        // categories.
        return repository.getFareMediaCategoriesAsync()
    }
}
