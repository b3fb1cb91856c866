/*
 * Reads and writes the signed-in user's Firestore document, which is stored in the "users"
 * collection under that user's uid. Every method goes through userDoc, which looks up the current
 * user again on each call. Each call therefore needs a signed-in user and throws
 * IllegalArgumentException when there is none. Reads either fetch once through getUser, where
 * errors are logged and become null, or stream snapshots through observeUser. Writes are
 * single-field updates that use server-side increments, and array union or remove for favourites.
 */
package app.network.dto

import app.favourites.FavouriteEntry
import app.model.WallpaperType
import app.user.User
import app.auth.AuthRepository
import app.auth.UserWrapper
import dev.gitlive.firebase.firestore.CollectionReference
import dev.gitlive.firebase.firestore.DocumentReference
import dev.gitlive.firebase.firestore.DocumentSnapshot
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.FirebaseFirestore
import kotlinx.coroutines.flow.Flow
import logging.Logger
import java.util.concurrent.CancellationException

class UserDataRepository(
    private val firebaseAuth: AuthRepository,
    private val firestore: FirebaseFirestore
) {
    val usersCollection: CollectionReference
        get() = firestore.collection("users")

    /**
     * This is computed on every access rather than cached, so a sign-out or account switch is seen
     * by the next call.
     */
    private val currentUser: UserWrapper
        get() = requireNotNull(
            value = firebaseAuth.getCurrentUser(),
            lazyMessage = { "Current user does not exist" }
        )

    private val userDoc: DocumentReference
        get() = usersCollection.document(currentUser.getUid())

    /**
     * Cancellation is rethrown so that coroutine cancellation still propagates. Any other failure
     * is logged and returns null, which getUser passes on as a null User.
     */
    private suspend fun fetchUser(): DocumentSnapshot? {
        return try {
            userDoc.get()
        } catch (e: Exception) {
            if (e is CancellationException) throw e
            Logger.error(e) { "An error occurring when getting user" }
            null
        }
    }

    fun observeUser(): Flow<DocumentSnapshot?> {
        return userDoc.snapshots()
    }


    suspend fun getUser(): User? {
        val snapshot = fetchUser()
        return snapshot?.let { User.fromDocument(it) }
    }

    suspend fun setHasVotedThisWeek(value: Boolean) {
        userDoc
            .update("hasVotedThisWeek" to value)
    }

    /**
     * FieldValue.increment is applied on the server, so two devices downloading at once each add
     * one instead of overwriting each other. Types other than the three listed are silently
     * ignored here, whereas incrementApplyCount throws for unlisted types.
     */
    suspend fun incrementDownloadCount(type: WallpaperType) {
        when (type) {
            WallpaperType.Series -> {
                userDoc
                    .update("seriesDownloadCount" to FieldValue.increment(1))
            }

            WallpaperType.Desktop -> {
                userDoc
                    .update("desktopDownloadCount" to FieldValue.increment(1))
            }

            WallpaperType.ForYou -> {
                userDoc
                    .update("forYouDownloadCount" to FieldValue.increment(1))
            }

            else -> {}
        }
    }

    suspend fun incrementApplyCount(type: WallpaperType) {
        when (type) {
            WallpaperType.ForYou -> {
                userDoc
                    .update("forYouApplyCount" to FieldValue.increment(1))
            }

            WallpaperType.Series -> {
                userDoc
                    .update("seriesApplyCount" to FieldValue.increment(1))
            }

            WallpaperType.LiveWallpaper -> {
                userDoc
                    .update("liveWallpaperApplyCount" to FieldValue.increment(1))
            }

            // Both image types share one counter, so applying a community image and then a user
            // image raises imageGenApplyCount by 2.
            WallpaperType.CommunityGeneratedImages, WallpaperType.UserGeneratedImage -> {
                userDoc
                    .update("imageGenApplyCount" to FieldValue.increment(1))
            }

            WallpaperType.UserGeneratedRemix, WallpaperType.CommunityGeneratedRemix -> {
                userDoc
                    .update("remixApplyCount" to FieldValue.increment(1))
            }

            else -> throw IllegalArgumentException("Unknown wallpaper type")
        }
    }

    /**
     * This removes only the Firestore document; nothing here touches the signed-in auth account.
     */
    suspend fun deleteUser() {
        userDoc.delete()
    }

    /**
     * arrayUnion adds the map only when no equal element exists. Re-adding an identical entry
     * changes nothing, but the same id with a different timestamp is stored as a second element.
     */
    suspend fun addFavourite(entry: FavouriteEntry) {
        userDoc
            .update(
                "favourites" to FieldValue.arrayUnion(
                    mapOf(
                        "id" to entry.id,
                        "type" to entry.type,
                        "timestamp" to entry.timestamp
                    )
                )
            )
    }

    suspend fun removeFavourite(entry: FavouriteEntry) {
        Logger.error("Removing favourite: $entry")
        // arrayRemove only deletes elements that match exactly, so both key layouts are listed. An
        // element with any extra or differing field is left in place.
        userDoc
            .update(
                "favourites" to FieldValue.arrayRemove(
                    mapOf("id" to entry.id, "type" to entry.type, "timestamp" to entry.timestamp),
                    // the same entry stored under the short keys a, b and c
                    mapOf("a" to entry.id, "b" to entry.type, "c" to entry.timestamp)
                )
            )
    }

    /**
     * This only ever adds. Favourites already in the array but missing from items are kept, so
     * this merges rather than replaces.
     */
    suspend fun syncFavourites(items: List<FavouriteEntry>) {
        userDoc.update(
            "favourites" to FieldValue.arrayUnion(*items.map { entry ->
                mapOf(
                    "id" to entry.id,
                    "type" to entry.type,
                    "timestamp" to entry.timestamp
                )
            }.toTypedArray())
        )
    }

    companion object

}
