package co.tallato.authentication.signin.binding

/**
 * What the user typed into the sign-in form.
 */
class SignInFields {
    var email: String? = null
    var password: String? = null
}
