/*
 * Loads the auto-load configuration from the payments repository, taking an empty request and
 * passing the repository's response back unchanged.
 */
package co.tallato.domain.interactor.autoload

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.LoadConfig
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.PaymentsRepository

class AutoLoadConfigurationUseCase(repository: PaymentsRepository, errorHandler: ErrorHandler) :
    UseCaseV2<UseCase.EmptyRequestValues, LoadConfig>(errorHandler) {

    /**
     * The constructor argument is kept in a private field, so only this class calls the
     * repository.
     */
    private val paymentsRepository: PaymentsRepository = repository

    /**
     * The declared result is Response<LoadConfig?> although the base class is typed with
     * LoadConfig, so the loaded config may be null.
     */
    override suspend fun execute(requestValues: UseCase.EmptyRequestValues): Response<LoadConfig?> {
        return paymentsRepository.getAutoLoadConfiguration()
    }
}
