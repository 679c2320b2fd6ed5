package co.tallato.authentication.signin.socialsignin

import android.content.Intent

/**
 * One sign-in provider. Its outcome goes to the callbacks held by the config.
 */
interface SocialSignIn {
    fun signIn(socialSignInConfig: SocialSignInConfig?)

    /**
     * Hands the provider the result of the screen it started.
     */
    fun activityResult(requestCode: Int, resultCode: Int, data: Intent?, socialSignInConfig: SocialSignInConfig?)

    fun signOut()
}
