/*
 * Signs a user in with Google Sign-In for Android, requesting an ID token for the server client id
 * and the email address. signIn builds the options and client, then launches the sign-in intent
 * with a fixed request code. The host must forward its activity results to activityResult, which
 * parses the returned account. Success passes the ID token and email to the callback, and a
 * cancelled sign-in goes to onSignInCancelled. Other ApiException statuses go to onSignInError
 * with the status code as text.
 */
package co.tallato.authentication.signin.socialsignin

import android.content.Intent
import co.tallato.widgets.util.isOnline
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.auth.api.signin.GoogleSignInClient
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import com.google.android.gms.tasks.Task
import org.octa.tallato.R

class GoogleSignIn(private val signInType: String) : SocialSignIn {

    private var signInOptions: GoogleSignInOptions? = null

    /**
     * activityResult acts only on results that carry this code, so the host may forward every
     * result.
     */
    private val signInRequestCode = 9001
    private var signInClient: GoogleSignInClient? = null

    override fun activityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
        socialSignInConfig: SocialSignInConfig?
    ) {
        if (requestCode == signInRequestCode) {
            val task =
                com.google.android.gms.auth.api.signin.GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task, socialSignInConfig)
        }
    }

    private fun handleSignInResult(
        completedTask: Task<GoogleSignInAccount>,
        socialSignInConfig: SocialSignInConfig?
    ) {
        try {
            // getResult throws ApiException when the sign-in failed, which sends control to the
            // catch block.
            val account: GoogleSignInAccount? = completedTask.getResult(ApiException::class.java)

            socialSignInConfig?.callback?.onSignInSuccess(
                idToken = account?.idToken,
                email = account?.email,
                name = null,
                type = signInType
            )
        } catch (e: ApiException) {
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                socialSignInConfig?.callback?.onSignInCancelled()
            } else {
                socialSignInConfig?.callback?.onSignInError(
                    "${e.statusCode}",
                    e.message,
                    signInType
                )
            }
        }

    }


    override fun signIn(socialSignInConfig: SocialSignInConfig?) {
        val context = socialSignInConfig?.activity?.context

        if (socialSignInConfig == null || socialSignInConfig.activity == null || context == null || !context.isOnline()) {
            socialSignInConfig?.callback?.onSignInError(null, null, signInType)
            return
        }

        // The ID token is issued for this server client id.
        val serverClientId = socialSignInConfig.activity?.getString(R.string.server_client_id)

        signInOptions =
            serverClientId?.let {
                GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestIdToken(it)
                    .requestEmail()
                    .build()
            }

        // The client is kept for signOut, which does nothing if signIn never got this far.
        signInClient = socialSignInConfig.activity?.activity?.let {
            com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(
                it,
                signInOptions!!
            )
        }
        socialSignInConfig.activity?.startActivityForResult(
            signInClient?.signInIntent,
            signInRequestCode
        )

    }

    override fun signOut() {
        // revokeAccess withdraws the granted scopes, not only the local session.
        signInClient?.revokeAccess()
    }


}
