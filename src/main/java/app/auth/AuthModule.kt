/*
 * Wraps the default FirebaseAuth instance in a new AuthRepository on every call.
 */
package app.auth

import dev.gitlive.firebase.Firebase
import com.google.firebase.auth.FirebaseAuth

fun Firebase.provideAuthRepository(): AuthRepository {
    val instance: FirebaseAuth = FirebaseAuth.getInstance()
    return instance.let { AuthRepository(it) }
}
