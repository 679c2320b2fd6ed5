package co.tallato.domain.interactor.authentication

import co.tallato.domain.interactor.UseCase

/**
 * The change-password form's trimmed values by formly key.
 */
class ChangePasswordRequestValues(val params: Map<String, String>) : UseCase.RequestValues
