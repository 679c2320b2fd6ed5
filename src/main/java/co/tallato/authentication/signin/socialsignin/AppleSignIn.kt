/*
 * Signs a user in through the apple.com OAuth provider of Firebase Authentication and reports the
 * outcome to the callback in the supplied config. signIn checks the config and connectivity,
 * builds the provider with name and email scopes and a locale parameter, then starts the web flow.
 * The result arrives through task listeners, and activityResult does nothing. A success becomes an
 * ID token, email and display name; a cancelled web context goes to onSignInCancelled, and any
 * other failure goes to onSignInError.
 */
package co.tallato.authentication.signin.socialsignin

import android.content.Intent
import co.tallato.widgets.util.isOnline
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthWebException
import com.google.firebase.auth.OAuthCredential
import com.google.firebase.auth.OAuthProvider

class AppleSignIn(private val signInType: String) : SocialSignIn {

    override fun signIn(socialSignInConfig: SocialSignInConfig?) {
        val context = socialSignInConfig?.activity?.context

        // A missing activity or context, or no connectivity, reports an error with null code and
        // message and returns before Firebase is used. A null config reports nothing at all.
        if (socialSignInConfig == null || socialSignInConfig.activity == null || context == null || !context.isOnline()) {
            socialSignInConfig?.callback?.onSignInError(null, null, signInType)
            return
        }

        val auth: FirebaseAuth = FirebaseAuth.getInstance()

        val locale = socialSignInConfig.activity?.resources?.configuration?.locale

        // Converts the language tag to underscore form for the locale parameter, e.g. "en-US"
        // becomes "en_US".
        val languageTag = locale?.toLanguageTag()?.replace("-", "_")

        val provider = OAuthProvider.newBuilder("apple.com")
            .setScopes(mutableListOf("name", "email"))
            .addCustomParameter("locale", languageTag!!)
            .build()

        socialSignInConfig.activity?.activity?.let { authActivity ->
            auth
                .startActivityForSignInWithProvider(authActivity, provider)
                .addOnSuccessListener { result ->
                    handleAppleSignInSuccess(result, socialSignInConfig)
                }.addOnFailureListener { e ->
                    if (e is FirebaseAuthWebException)
                        // The nested if has no braces, so any failure other than a cancelled web
                        // context, including other web errors, falls through to the error callback
                        // below.
                        if (e.errorCode == "ERROR_WEB_CONTEXT_CANCELED") {
                            socialSignInConfig.callback?.onSignInCancelled()
                            return@addOnFailureListener
                        }
                    socialSignInConfig.callback?.onSignInError(
                        null,
                        e.localizedMessage,
                        signInType
                    )
                }
        }

    }

    override fun activityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        socialSignInConfig: SocialSignInConfig?
    ) {

    }

    override fun signOut() {
        FirebaseAuth.getInstance().signOut()
    }

    private fun handleAppleSignInSuccess(
        authResult: AuthResult?,
        socialSignInConfig: SocialSignInConfig?
    ) {
        /** This is a set of info Apple provides regarding the user after signin **/
        val firebaseUser = authResult?.user
        // Display name from the second provider data entry
        val userDisplayName =
            if (firebaseUser == null || firebaseUser.providerData == null || firebaseUser.providerData.size <= 1) {
                ""
            } else {
                firebaseUser.providerData[1].displayName
            }
        //This is the user email
        val userEmail = firebaseUser?.email

        // ID token from the OAuth credential
        val idToken = authResult?.credential?.let {
            // The template yields the text "null" when the OAuth credential has no ID token. A
            // missing or non-OAuth credential gives an empty string.
            if (it is OAuthCredential) "${it.idToken}" else ""
        } ?: ""

        socialSignInConfig?.callback?.onSignInSuccess(
            idToken = idToken,
            email = userEmail,
            name = userDisplayName,
            type = signInType
        )
    }


}
