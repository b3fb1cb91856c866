/*
 * Implements the auth gateway on top of a Firebase-backed auth repository, a preferences store and
 * two DAOs. Google and Apple sign-in each build a credential and sign in through a repository
 * obtained from Firebase.provideAuthRepository(). They then pass the returned user to the
 * synchronizer, whose string result becomes the success value. Login status comes from the stored
 * authState flow rather than from Firebase. Logout, account deletion and resetUserData all end in
 * resetAndSignOut.
 */
package app.auth2

import app.analytics.AuthStateSynchronizer
import app.auth.AuthGateway
import app.auth.provideAuthRepository
import app.auth.CredentialFactory
import app.auth.OAuthCredentials
import dev.gitlive.firebase.Firebase
import logging.Logger
import app.model.AuthState
import app.model.VoteStatus
import app.model.isAuthenticated
import app.network.dto.UserDataRepository
import preferences.UserPreferences
import app.wallpaper.UserRemixGenerationDao
import app.wallpaper.FavouriteDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import ui.about.DispatchersProvider

/**
 * The injected firebaseAuth is app.auth.AuthRepository, a different type with the same simple name
 * as this class; here it serves only current-user lookups, deletion and sign-out.
 */
class AuthRepository(
    private val firebaseAuth: app.auth.AuthRepository,
    private val userDataSource: UserDataRepository,
    private val appStore: UserPreferences,
    private val favouriteStore: FavouriteDao,
    private val dispatchersProvider: DispatchersProvider,
    private val authStateSynchronizer: AuthStateSynchronizer,
    private val userRemixDao: UserRemixGenerationDao
) : AuthGateway {
    /**
     * Unlike logout, this skips the dispatchersProvider.io switch, though resetAndSignOut still
     * moves its work onto Dispatchers.IO.
     */
    override suspend fun resetUserData() {
        resetAndSignOut()
    }

    /**
     * Errors from credential creation, sign-in or sync are caught and returned as Result.failure,
     * so callers get a Result rather than an exception.
     */
    override suspend fun signInWithGoogle(idToken: String, accessToken: String?): Result<String> {
        return try {
            Logger.info("Signing in with Google")
            val repository = Firebase.provideAuthRepository()
            val credential =
                CredentialFactory.createCredential(idToken, accessToken)
            val authResult = repository.signIn(credential)
            Logger.debug("Auth Result: $authResult")
            val user = authResult.getUser()

            if (user == null) {
                Logger.error("Google Error signing in - 2")
                return Result.failure(Exception("Google User id is null"))
            }

            val syncResult = authStateSynchronizer.syncUser(user)
            // The return inside onFailure is non-local: it exits signInWithGoogle with the
            // synchronizer's own failure.
            syncResult.onFailure {
                Logger.error("Google Error signing in - 1 $it")
                return Result.failure(it)
            }

            Logger.debug("Google Signed in successfully ${user.getUid()}")
            // getOrThrow cannot throw here, because a failed sync has already returned above.
            Result.success(syncResult.getOrThrow())
        } catch (e: Throwable) {
            Logger.error("Google Error signing in - 3 $e")
            Result.failure(e)
        }
    }

    override suspend fun getAuthStatus(): AuthState {
        // Suspends until the store emits its first value.
        return appStore.authState.first()
    }

    override suspend fun getAccessToken(): String {
        val authState = getAuthStatus()

        if (!authState.isAuthenticated()) {
            throw IllegalStateException("User is not authorized")
        }

        // Yields the Firebase uid, not a token. If the stored state says authenticated but
        // Firebase has no current user, requireNotNull throws IllegalArgumentException.
        return requireNotNull(firebaseAuth.getCurrentUser()?.getUid())
    }

    override suspend fun signInWithApple(idToken: String, accessToken: String): Result<String> {
        return try {
            Logger.info("Signing in with Apple")
            val repository = Firebase.provideAuthRepository()
            // The accessToken parameter is passed as the raw nonce of an "apple.com" OAuth
            // credential; the rest mirrors the Google flow.
            val credential =
                OAuthCredentials.createOAuthCredential(
                    providerId = "apple.com",
                    idToken = idToken,
                    rawNonce = accessToken
                )
            val authResult = repository.signIn(credential)
            val user = authResult.getUser()

            if (user == null) {
                Logger.error("Apple Error signing in - 2")
                return Result.failure(Exception("Apple User id is null"))
            }

            val syncResult = authStateSynchronizer.syncUser(user)
            syncResult.onFailure {
                Logger.error("Apple Error signing in - 1 $it")
                return Result.failure(it)
            }

            Logger.debug("Apple Signed in successfully ${user.getUid()}")
            Result.success(syncResult.getOrThrow())
        } catch (e: Throwable) {
            Logger.error("Apple Error signing in - 3 $e")
            Result.failure(e)
        }
    }

    override fun observeAuthenticated(): Flow<Boolean> {
        // Only AuthState.Authenticated maps to true; every other state emits false.
        return appStore.authState.map { it == AuthState.Authenticated }
    }

    override suspend fun logout() {
        withContext(dispatchersProvider.io) {
            resetAndSignOut()
        }
    }

    override suspend fun deleteAccount() {
        withContext(dispatchersProvider.io) {
            // Remote data goes first, then the Firebase user while still signed in, then local
            // state. If deleteUser throws, the later steps do not run and the exception reaches
            // the caller.
            userDataSource.deleteUser()
            firebaseAuth.getCurrentUser()?.delete()
            resetAndSignOut()
        }
    }

    // Resets the locally stored user state and signs out, each step in its own coroutine.
    private suspend fun resetAndSignOut(): Unit =
        withContext(Dispatchers.IO) {
            // withContext returns only after every launched child finishes. The children run
            // concurrently in no set order, so signOut may finish before setAuthState. A failure
            // in one cancels the others and is rethrown.
            launch { userRemixDao.deleteAll() }
            launch { favouriteStore.deleteAll() }
            launch { appStore.setCanUserCastVote(VoteStatus.NOT_ELIGIBLE) }
            launch { appStore.setTotalSparks(0) }
            launch { appStore.setAuthState(AuthState.UnAuthenticated) }
            launch { appStore.setUid(null) }
            launch { appStore.setLiveWallpaperNoticeShown(false) }
            launch { appStore.setSeriesWallpaperNoticeShown(false) }
            launch { firebaseAuth.signOut() }
        }
}
