/*
 * Creates or loads the signed-in user's Firestore document and records the session locally.
 * syncUser runs on the IO dispatcher: it reads the document keyed by uid, runs post-sign-in setup
 * with a User, then stores Authenticated state and the uid in UserPreferences. Any exception is
 * caught into a failed Result and logged, so callers check the Result instead of catching.
 */
package app.analytics

import app.auth.UserWrapper
import logging.Logger
import app.model.AuthState
import app.network.dto.UserDataRepository
import preferences.UserPreferences
import platform.PlatformType
import platform.SystemInfo
import app.user.User
import firestore.SetOption
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext
import ui.about.DispatchersProvider

class AuthStateSynchronizer(
    private val userDataSource: UserDataRepository,
    private val dispatchersProvider: DispatchersProvider,
    private val postSignInSetup: SignInSetup,
    private val appStore: UserPreferences,
    private val system: SystemInfo
) {
    /**
     * Succeeds with the uid, or fails with the first exception thrown inside runCatching.
     */
    suspend fun syncUser(user: UserWrapper): Result<String> = withContext(dispatchersProvider.io) {
        runCatching {
            val userMap = buildUserMap(user, system.type)

            requireNotNull(userMap) { "Mapping firebase user to user failed" }

            val userDoc = userDataSource.usersCollection.document(user.getUid())

            // If the document exists, the User is built from stored data and the default map is
            // not written. If not, the defaults are merged in and setup gets a User holding only
            // uid and email.
            userDoc.get().run {
                if (exists) {
                    val user = User.fromDocument(this)
                    postSignInSetup.setupPostSignInProcess(user, isFirstTime = true)
                } else {
                    userDoc.set(userMap, merge = true)
                    postSignInSetup.setupPostSignInProcess(user.getUid().let {
                        User(
                            it,
                            email = user.getEmail()
                        )
                    }, true)
                }
            }

            // updates the local user preference
            appStore.setAuthState(AuthState.Authenticated)

            // Reads the stored state back only to log it.
            appStore.authState.first().let {
                Logger.log("Updating auth state to $it}")
            }

            // save id to local store
            appStore.setUid(user.getUid())

            // Success
            user.getUid()
        }.onFailure { error ->
            Logger.error(error) { "Failed to create or update user" }
        }
    }

    /**
     * Defaults for a new document: empty favourites and unlockedSeries lists, and lastSeenOs as
     * the platform enum name.
     */
    private fun buildUserMap(user: UserWrapper, platformType: PlatformType): Map<String, Any?> = buildMap(
        "email" to user.getEmail().orEmpty(),
        "favourites" to emptyList<Any>(),
        "unlockedSeries" to emptyList<Any>(),
        "lastSeenOs" to platformType.name,
    )

    private fun buildMap(vararg pairs: Pair<String, Any?>): Map<String, Any?> {
        if (pairs.isEmpty()) return emptyMap()
        // Pairs with a null value are skipped, so their keys are absent rather than null. A later
        // duplicate key overwrites an earlier one.
        return pairs.fold(mutableMapOf<String, Any?>()) { map, (key, value) ->
            map.apply {
                value?.let { map[key] = it }
            }
        }
    }
}
