/*
 * After a user signs in, this configures the purchases SDK if needed and ties the user's uid and
 * email to it and to the push-messaging calls on PlatformComponent. It then refreshes purchases
 * and stores the user's hash. setupPostSignInProcess just forwards to runSetup with the injected
 * PlatformComponent, and all the work runs on the io dispatcher. Only on a first sign-in does it
 * go on to merge local favourites with the user's remote record and push the combined list through
 * syncFavourites.
 */
package app.analytics

import app.core.PurchaseManager
import app.network.dto.UserDataRepository
import app.user.User
import com.revenuecat.purchases.kmp.Purchases
import com.revenuecat.purchases.kmp.configure
import com.revenuecat.purchases.kmp.ktx.awaitLogIn
import app.wallpaper.FavouriteDao
import kotlinx.coroutines.withContext
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import logging.Logger
import app.favourites.FavouriteEntry
import platform.PlatformType
import platform.SystemInfo
import preferences.UserPreferences
import ui.about.DispatchersProvider

class SignInSetup(
    val userDataSource: UserDataRepository,
    val appStore: UserPreferences,
    val favouriteStore: FavouriteDao,
    val purchaseManagement: PurchaseManager,
    val dispatchersProvider: DispatchersProvider,
    val platformComponent: PlatformComponent,
    val system: SystemInfo
) {
    suspend fun setupPostSignInProcess(user: User, isFirstTime: Boolean) {
        runSetup(user, isFirstTime, platformComponent)
    }

    suspend fun runSetup(user: User, isFirstTime: Boolean, platformComponent: PlatformComponent) {
        withContext(dispatchersProvider.io) {
            Logger.debug("[setupPostSignInProcess] invoke")

            // Configuration happens once per process. Later sign-ins reuse the existing instance,
            // so appUserId is set only here, and awaitLogIn below is what switches the user.
            if (!Purchases.isConfigured) {
                val rcKey = when (system.type) {
                    PlatformType.ANDROID -> "goog_REVENUECAT_API_KEY"
                    PlatformType.IOS -> "appl_REVENUECAT_API_KEY"
                }
                Purchases.configure(apiKey = rcKey) { appUserId = user.uid }
            }

            platformComponent.loginOneSignal(user.uid)

            Purchases.sharedInstance.setEmail(user.email)
            user.email?.let {
                platformComponent.setOneSignalEmail(it)
                Logger.info("Set Called OneSignal Email: ${user.email}")
            }
            platformComponent.setOneSignalExternalUserId(user.uid)
            Logger.info("Set Called OneSignal External User Id: ${user.uid}")

            val awaitLogIn = Purchases.sharedInstance.awaitLogIn(user.uid)
            Logger.debug("[setupPostSignInProcess] awaitLogIn: ${awaitLogIn.customerInfo.originalAppUserId} but uid: ${user.uid}")

            purchaseManagement.refreshPurchase()

            appStore.saveUserHash(userHashId = User.hashedIdOf(user))

            // Returning sign-ins stop here and skip the favourites merge.
            if (!isFirstTime) return@withContext

            // Each created value goes through Instant, so local timestamps compare as strings with
            // the remote ones. A malformed created value makes Instant.parse throw, which ends the
            // setup.
            val localFavourites = favouriteStore.getAll().map { FavouriteEntry(id = it.id, type = it.type, timestamp = Instant.parse(it.created).toString()) }
            val remoteUser = userDataSource.getUser()
            // Each field falls back to its short key; an entry with no id or type is skipped.
            val remoteFavourites = remoteUser?.favourites?.mapNotNull { favourite ->
                FavouriteEntry(
                    id = favourite["id"] ?: favourite["a"] ?: return@mapNotNull null,
                    type = favourite["type"] ?: favourite["b"] ?: return@mapNotNull null,
                    timestamp = favourite["timestamp"] ?: favourite["c"] ?: Instant.parse(Clock.System.now().toString()).toString()
                )
            } ?: listOf()
            // A remote entry counts as a match only when some local entry has both the same id and
            // the same timestamp. For example, local (7, t1) matches remote (7, t1), but not
            // remote (7, t2).
            val sameIdAndSameTimestamp = remoteFavourites.filter { entry -> localFavourites.any { local -> local.id == entry.id && local.timestamp == entry.timestamp } }
            // Replace each matching remote favourite with its local counterpart.
            sameIdAndSameTimestamp.forEach { sameRemoteItem ->
                localFavourites.find { it.id == sameRemoteItem.id && it.timestamp == sameRemoteItem.timestamp }?.let {
                    userDataSource.removeFavourite(sameRemoteItem)
                    userDataSource.addFavourite(it)
                }
            }
            // The list for syncFavourites holds every local favourite, followed by the matched
            // remote entries. Duplicates are removed only among those matched entries.
            val changedLocalFavourites = localFavourites + sameIdAndSameTimestamp.toSet()

            userDataSource.syncFavourites(changedLocalFavourites)
        }
    }
}
