package co.tallato.authentication.signin.binding

/**
 * The sign-in form's error messages as string resource ids; null while a field is valid.
 */
class SignInErrorFields {
    var email: Int? = null
    var password: Int? = null
}
