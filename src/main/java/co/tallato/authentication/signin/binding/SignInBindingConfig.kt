package co.tallato.authentication.signin.binding

/**
 * What the sign-in layout shows from the configuration: the logo and the social sign-in buttons
 * (by key: "googleplus", "Facebook", "AppleId").
 */
data class SignInBindingConfig(
    val signInLogoVisible: Boolean,
    val socialSignInButtons: List<String>?
)
