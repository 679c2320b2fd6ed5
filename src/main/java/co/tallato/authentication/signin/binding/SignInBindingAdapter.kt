/*
 * Holds sign-in form state for data binding and validates it while the user types or leaves a
 * field. Text and focus callbacks feed the two validators. Each validator stores the input in
 * fields, sets or clears a string resource id in errorFields, updates its validity flag and
 * notifies the bound properties. The button alpha and performSignIn both read the two flags.
 */
package co.tallato.authentication.signin.binding

import android.text.TextUtils
import android.util.Patterns
import android.view.View
import android.widget.EditText
import androidx.databinding.BaseObservable
import androidx.databinding.Bindable
import androidx.lifecycle.MutableLiveData
import org.octa.tallato.BR
import org.octa.tallato.R

class SignInBindingAdapter : BaseObservable() {

    val fields = SignInFields()

    private val errorFields = SignInErrorFields()

    val signInFields = MutableLiveData<SignInFields>()

    /**
     * Both flags start false, so the button shows at 0.3 alpha and performSignIn posts nothing
     * until each validator has passed at least once.
     */
    private var emailValid = false
    private var passwordValid = false

    fun isValid(): Boolean {
        return emailValid && passwordValid
    }

    @get:Bindable
    val alphaValue: Float
        get() = if (isValid()) 1.0F else 0.3F

    // Email is only re-validated while typing once a password has been entered
    fun onEmailTextChange(editable: CharSequence?) {
        val currentPassword = fields.password
        // With no password entered yet, typing in the email field validates nothing. The focus
        // listener still checks the email when the field is left.
        if (currentPassword?.isNotEmpty() == true) {
            isEmailValid("$editable")
        }
    }

    val emailFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
        if (!hasFocus) {
            isEmailValid((v as EditText).text.toString())
        }
    }

    fun isEmailValid(emailInput: String?): Boolean {
        return when (emailInput) {
            null -> false
            else -> {
                fields.email = emailInput
                notifyPropertyChanged(BR.formattedLoginCredential)
                notifyPropertyChanged(BR.alphaValue)
                if (Patterns.EMAIL_ADDRESS.matcher(emailInput).matches()) {
                    errorFields.email = null
                    notifyPropertyChanged(BR.emailError)
                    emailValid = true
                    true
                } else {
                    errorFields.email = R.string.sign_in_invalid_email
                    notifyPropertyChanged(BR.emailError)
                    emailValid = false
                    false
                }
            }
        }
    }

    @get:Bindable
    val emailError: Int?
        get() = errorFields.email

    @get:Bindable
    val formattedLoginCredential: String
        get() = "${fields.email}-${fields.password}"

    fun isPasswordValid(passwordInput: String?): Boolean {
        return when (passwordInput) {
            null -> false
            else -> {
                fields.password = passwordInput
                notifyPropertyChanged(BR.formattedLoginCredential)
                notifyPropertyChanged(BR.alphaValue)
                if (!TextUtils.isEmpty(passwordInput)) {
                    errorFields.password = null
                    notifyPropertyChanged(BR.passwordError)
                    passwordValid = true
                    true
                } else {
                    errorFields.password = R.string.sign_in_password_cannot_be_empty
                    notifyPropertyChanged(BR.passwordError)
                    passwordValid = false
                    false
                }
            }
        }
    }

    fun onPasswordTextChanged(editable: CharSequence?) {
        // The template turns a null argument into the text "null", which is non-empty, so the null
        // branch of isPasswordValid is never reached from here.
        isPasswordValid("$editable")
    }

    @get:Bindable
    val passwordError: Int?
        get() = errorFields.password

    fun performSignIn() {
        if (isValid()) {
            signInFields.value = fields
        }
    }
}
