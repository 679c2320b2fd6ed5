package co.tallato.authentication.change_password

import androidx.lifecycle.LiveData

import co.tallato.base.BaseViewModel
import co.tallato.domain.interactor.authentication.ChangePasswordRequestValues
import co.tallato.domain.interactor.authentication.ChangePasswordUseCase
import co.tallato.domain.model.authentication.Formly
import co.tallato.domain.model.authentication.TemplateOptions
import co.tallato.domain.model.common.Result

import javax.inject.Inject

import org.octa.tallato.R

/**
 * The change-password form (current password, new password twice, the button) and its call; the
 * server checks the current password.
 */
class ChangePasswordViewModel @Inject constructor(
    private val changePasswordUseCase: ChangePasswordUseCase
) : BaseViewModel() {

    fun getForms(): MutableList<Formly> = mutableListOf(
        input(Formly.PASSWORD_KEY, R.string.change_password_current_password),
        input(Formly.NEW_PASSWORD_KEY, R.string.change_password_new_password),
        input(Formly.CONFIRM_NEW_PASSWORD_KEY, R.string.change_password_confirm_new_password),
        Formly(Formly.CHANGE_PASSWORD_KEY, Formly.BUTTON_TYPE, TemplateOptions(getString(R.string.settings_change_password), null, null, null, null), null, data = null)
    )

    fun changePassword(requestValues: ChangePasswordRequestValues): LiveData<Result<Boolean>> =
        changePasswordUseCase.getLiveData(requestValues)

    /** The credential kept for biometric sign-in, in the form the sign-in screen splits. */
    fun getFormattedLoginCredential(email: String?, newPassword: String?): String = "$email-$newPassword"

    /** A required password field; the form checks that the new password is typed the same twice. */
    private fun input(key: String, label: Int) =
        Formly(key, Formly.INPUT_TYPE, TemplateOptions(getString(label), true, null, null, null), null, data = null)
}
