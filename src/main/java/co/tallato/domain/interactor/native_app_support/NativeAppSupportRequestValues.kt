package co.tallato.domain.interactor.native_app_support

import co.tallato.domain.interactor.UseCase

/** The support form's values by field key (email_address, message). */
class NativeAppSupportRequestValues(val params: Map<String, String>) : UseCase.RequestValues
