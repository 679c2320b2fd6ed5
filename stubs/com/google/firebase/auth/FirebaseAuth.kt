// Stand-in for Firebase Authentication (firebase-auth, not served), used for sign-in with an OAuth
// provider's web flow: only the members the app calls. No provider's web page can run here: the
// sign-in gives the account a test sets in nextAccount (its ID token, email and name), or else ends
// as the user closing the page (a cancel).
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    fun startActivityForSignInWithProvider(activity: Activity, provider: OAuthProvider): Task<AuthResult> {
        val account = nextAccount ?: return Tasks.forException(
            FirebaseAuthWebException("ERROR_WEB_CONTEXT_CANCELED", "the user closed the ${provider.providerId} page"))
        nextAccount = null
        val user = object : FirebaseUser() {
            // Firebase's own entry first, then the provider's.
            override val providerData = listOf(Info(null), Info(account.name))
            override val email = account.email
        }
        val credential = object : OAuthCredential() {
            override val idToken = account.idToken
        }
        return Tasks.forResult(object : AuthResult {
            override val user = user
            override val credential = credential
        })
    }

    fun signOut() {}

    /** An account the provider's page signs in with. */
    class Account(val idToken: String, val email: String?, val name: String?)

    private class Info(override val displayName: String?) : UserInfo

    companion object {
        private val instance = FirebaseAuth()

        /** Set by a test: the account the next provider sign-in gives; null: the user closes the page. */
        @JvmStatic
        var nextAccount: Account? = null

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class OAuthProvider private constructor(val providerId: String) {

    class Builder internal constructor(private val providerId: String) {
        private val scopes = mutableListOf<String>()
        private val customParameters = mutableMapOf<String, String>()

        fun setScopes(scopes: List<String>): Builder = apply { this.scopes.addAll(scopes) }

        fun addCustomParameter(name: String, value: String): Builder = apply { customParameters[name] = value }

        fun build(): OAuthProvider = OAuthProvider(providerId)
    }

    companion object {
        @JvmStatic
        fun newBuilder(providerId: String): Builder = Builder(providerId)
    }
}

class FirebaseAuthWebException(val errorCode: String, message: String) : Exception(message)

interface AuthResult {
    val user: FirebaseUser?
    val credential: AuthCredential?
}

interface UserInfo {
    val displayName: String?
}

abstract class FirebaseUser {
    abstract val providerData: List<UserInfo>
    abstract val email: String?
}

abstract class AuthCredential

abstract class OAuthCredential : AuthCredential() {
    abstract val idToken: String?
}
