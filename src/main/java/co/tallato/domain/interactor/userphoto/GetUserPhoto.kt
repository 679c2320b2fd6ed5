/*
 * Loads the user's photo from the photo repository. Its request type is the empty marker of the
 * older UseCase class, but it runs on the UseCaseV2 base.
 */
package co.tallato.domain.interactor.userphoto

import co.tallato.domain.interactor.UseCase
import co.tallato.domain.interactor.UseCaseV2
import co.tallato.domain.model.common.ErrorHandler
import co.tallato.domain.model.common.Response
import co.tallato.domain.repository.UserPhotoRepository

class GetUserPhoto(val repository: UserPhotoRepository, handler: ErrorHandler) : UseCaseV2<UseCase.EmptyRequestValues, UserPhotoResponse>(handler) {
    /**
     * The request values are ignored.
     */
    override suspend fun execute(requestValues: UseCase.EmptyRequestValues): Response<UserPhotoResponse> = repository.getUserPhoto()
}
