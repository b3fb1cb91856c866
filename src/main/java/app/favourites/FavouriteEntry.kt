package app.favourites

/**
 * One favourite as stored in the Firestore user's "favourites" array: wallpaper id, wallpaper type
 * name and an ISO-8601 timestamp.
 */
data class FavouriteEntry(
    val id: String,
    val type: String,
    val timestamp: String,
)
