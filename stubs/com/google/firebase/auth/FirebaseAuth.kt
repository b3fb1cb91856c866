// Stands in for Firebase Authentication (com.google.firebase:firebase-auth): one local account
// (a fixed id and e-mail) that any credential signs in, that signs out and that can be deleted.
package com.google.firebase.auth

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks

class FirebaseAuth private constructor() {
    var currentUser: FirebaseUser? = null
        internal set

    /**
     * Ignores the credential and always succeeds with the same fixed user, where Firebase verifies
     * the credential and can fail.
     */
    fun signInWithCredential(credential: AuthCredential): Task<AuthResult> {
        val user = FirebaseUser(this, LOCAL_UID, LOCAL_EMAIL)
        currentUser = user
        return Tasks.forResult(AuthResult(user))
    }

    fun signOut() {
        currentUser = null
    }

    companion object {
        const val LOCAL_UID = "local-user"
        const val LOCAL_EMAIL = "local.user@localhost"
        private val instance = FirebaseAuth()

        @JvmStatic
        fun getInstance(): FirebaseAuth = instance
    }
}

class FirebaseUser internal constructor(private val auth: FirebaseAuth, val uid: String, val email: String?) {
    fun delete(): Task<Void?> {
        // Only clears the signed-in user; Firebase deletes the account on its servers.
        if (auth.currentUser === this) auth.currentUser = null
        return Tasks.forResult(null)
    }
}

class AuthResult internal constructor(val user: FirebaseUser?)

open class AuthCredential internal constructor(val provider: String)

class OAuthCredential internal constructor(provider: String) : AuthCredential(provider)

object GoogleAuthProvider {
    @JvmStatic
    fun getCredential(idToken: String?, accessToken: String?): AuthCredential = AuthCredential("google.com")
}

object OAuthProvider {
    @JvmStatic
    fun newCredentialBuilder(providerId: String) = CredentialBuilder(providerId)

    class CredentialBuilder internal constructor(private val providerId: String) {
        fun setAccessToken(accessToken: String) = this
        fun setIdToken(idToken: String) = this
        fun setIdTokenWithRawNonce(idToken: String, rawNonce: String?) = this
        fun build(): AuthCredential = OAuthCredential(providerId)
    }
}
