/*
 * Exposes FirebaseAuth through wrapper types: current user lookup, sign-in with a credential that
 * suspends via await, and sign-out.
 */
package app.auth

import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.tasks.await

class AuthRepository(private val android: FirebaseAuth) {
    fun getCurrentUser(): UserWrapper? {
        // Null when nobody is signed in.
        val firebaseUser = android.currentUser ?: return null
        return UserWrapper(firebaseUser)
    }

    suspend fun signIn(credential: CredentialWrapper): AuthResultWrapper =
        AuthResultWrapper(android.signInWithCredential(credential.android).await())

    suspend fun signOut() = android.signOut()
}
