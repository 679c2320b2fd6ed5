/*
 * Signs a user in with the Facebook Login SDK and fetches the account email through the Graph API.
 * signIn asks for the email read permission and registers a result callback on the shared
 * callbackManager. The host must forward its activity results to activityResult, because that is
 * how the callback gets invoked. A successful login triggers a /me request, and its email plus the
 * access token go to onSignInSuccess. signOut revokes the app's permissions on the server and then
 * logs out locally.
 */
package co.tallato.authentication.signin.socialsignin

import android.content.Intent
import android.os.Bundle
import co.tallato.widgets.util.isOnline
import com.facebook.AccessToken
import com.facebook.CallbackManager
import com.facebook.FacebookAuthorizationException
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult

class FacebookSignIn(private val signInType: String) : SocialSignIn {

    private var loginManager: LoginManager? = LoginManager.getInstance()

    private var callbackManager: CallbackManager? = CallbackManager.Factory.create()

    override fun activityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        socialSignInConfig: SocialSignInConfig?
    ) {
        // Every result is forwarded regardless of request code, and the CallbackManager decides
        // which ones belong to the login flow.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun signIn(config: SocialSignInConfig?) {
        val activity = config?.activity
        val context = activity?.context

        if (config == null || activity == null || context == null || !context.isOnline()) {
            config?.callback?.onSignInError(null, null, signInType)
            return
        }

        val permissions = listOf("email")
        loginManager?.logInWithReadPermissions(activity, permissions)

        // A callback is registered on each signIn call and captures that call's config.
        loginManager?.registerCallback(
            callbackManager,
            object : FacebookCallback<LoginResult> {
                override fun onCancel() {
                    config.callback?.onSignInCancelled()
                }

                override fun onError(error: FacebookException) {
                    // An authorization error that occurs while a token is still current logs that
                    // session out before the error is reported.
                    if (error is FacebookAuthorizationException) {
                        if (AccessToken.getCurrentAccessToken() != null) {
                            LoginManager.getInstance().logOut()
                        }
                    }
                    config.callback?.onSignInError(null, error.localizedMessage, signInType)
                }

                override fun onSuccess(loginResult: LoginResult) {
                    callGraphAPI(loginResult.accessToken, config)
                }
            }
        )
    }

    private fun callGraphAPI(
        accessToken: AccessToken,
        config: SocialSignInConfig?
    ) {
        val request = GraphRequest.newMeRequest(accessToken) { _, response ->
            val jsonObject = response?.jsonObject
            // The email is null when the response has no JSON body or the body lacks an email key.
            // The name passed on is always null.
            val email =
                if (jsonObject?.has("email") == true) jsonObject.getString("email") else null

            config?.callback?.onSignInSuccess(
                accessToken.token,
                email,
                null,
                signInType
            )
        }
        val parameters = Bundle()
        parameters.putString("fields", "email")
        request.parameters = parameters
        request.executeAsync()
    }

    override fun signOut() {
        // The DELETE on /me/permissions revokes the app's grants for the current token. The local
        // logOut runs only once that request completes.
        GraphRequest(
            AccessToken.getCurrentAccessToken(),
            "/me/permissions/",
            null,
            HttpMethod.DELETE,
            GraphRequest.Callback {
                LoginManager.getInstance().logOut()
            }
        ).executeAsync()
    }
}
