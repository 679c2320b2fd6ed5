package co.tallato.authentication.signin.socialsignin

/**
 * The provider for a key of the configuration's social sign-in list; each provider sends its
 * sign-in type as the token request's login_type. Null for an unknown key.
 */
object SocialSignInFactory {

    @JvmStatic
    fun build(key: String): SocialSignIn? = when (key) {
        "googleplus" -> GoogleSignIn("google")
        "Facebook" -> FacebookSignIn("facebook")
        "AppleId" -> AppleSignIn("apple")
        else -> null
    }
}
