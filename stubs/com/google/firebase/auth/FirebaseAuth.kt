// Stand-in for Firebase Authentication (firebase-auth, not served), used for sign-in with an OAuth
// provider's web flow: only the members the app calls. No provider's web sign-in can run here, so
// the sign-in task fails with a web error (the app then shows its sign-in error).
package com.google.firebase.auth

import android.app.Activity
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {

    fun startActivityForSignInWithProvider(activity: Activity, provider: OAuthProvider): Task<AuthResult> =
        Tasks.forException(FirebaseAuthWebException("ERROR_WEB_INTERNAL_ERROR",
            "sign-in with ${provider.providerId} is not available"))

    fun signOut() {}

    companion object {
        private val instance = FirebaseAuth()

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
