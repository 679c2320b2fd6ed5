package co.tallato.domain.interactor.authentication

import co.tallato.domain.interactor.UseCase

/**
 * The profile form's values by formly key, plus "captcha_details" when a captcha was solved.
 * UpdateUser casts params back to a mutable map, and the remote store sets its empty strings to
 * null in place.
 */
class UpdateUserRequestValues(val params: Map<String, Any?>) : UseCase.RequestValues
