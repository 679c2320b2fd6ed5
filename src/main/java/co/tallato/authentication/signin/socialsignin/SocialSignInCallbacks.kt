package co.tallato.authentication.signin.socialsignin

/**
 * What a provider reports back to the sign-in screen. type is the provider's sign-in type.
 */
interface SocialSignInCallbacks {
    fun onSignInSuccess(idToken: String?, email: String?, name: String?, type: String?)

    fun onSignInError(errorCode: String?, errorMessage: String?, signInType: String?)

    fun onSignInCancelled()
}
