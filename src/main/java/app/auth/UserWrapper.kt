/*
 * Wraps a FirebaseUser; delete suspends until the Firebase task finishes and throws if it fails.
 */
package app.auth

import com.google.firebase.auth.FirebaseUser
import kotlinx.coroutines.tasks.await

class UserWrapper(private val android: FirebaseUser) {
    suspend fun delete() {
        android.delete().await()
    }
    fun getUid(): String = android.uid
    fun getEmail(): String? = android.email
}
