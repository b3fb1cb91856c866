/*
 * Sign-in calls wrap their outcome in a Result<String>, and Apple sign-in needs an access token
 * where Google accepts null. The session can be read once through getAuthStatus or followed over
 * time through the Boolean flow from observeAuthenticated.
 */
package app.auth

import app.model.AuthState
import kotlinx.coroutines.flow.Flow

/**
 * Sign-in, session state and account actions; implemented by app.auth2.AuthRepository.
 */
interface AuthGateway {
    suspend fun resetUserData()

    suspend fun signInWithGoogle(idToken: String, accessToken: String?): Result<String>

    suspend fun signInWithApple(idToken: String, accessToken: String): Result<String>

    suspend fun getAuthStatus(): AuthState

    suspend fun getAccessToken(): String

    fun observeAuthenticated(): Flow<Boolean>

    suspend fun logout()

    suspend fun deleteAccount()
}
