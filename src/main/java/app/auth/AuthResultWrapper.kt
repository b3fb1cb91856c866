/*
 * Wraps a sign-in AuthResult; getUser gives null when the result has no user.
 */
package app.auth

import com.google.firebase.auth.AuthResult

class AuthResultWrapper(
    private val android: AuthResult
) {
    fun getUser(): UserWrapper? = android.user?.let { UserWrapper(it) }
}
