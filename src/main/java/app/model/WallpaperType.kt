/*
 * Lists every wallpaper kind and derives three things from it: whether an item is generated,
 * whether it shows a badge, and its report section. The four generated kinds collapse to two
 * report sections, and every other kind reports under its own name.
 */
package app.model

/**
 * The kind of a wallpaper item: which feed, table and backend section it belongs to. Stored and sent by [name]
 * ([toWallpaperType] reads it back).
 */
enum class WallpaperType {
    ForYou,
    Series,
    Desktop,
    LiveWallpaper,
    Search,
    Favourites,
    Duo,
    UserGeneratedImage,
    CommunityGeneratedImages,
    UserGeneratedRemix,
    CommunityGeneratedRemix;

    /** Made by a user's generation or remix rather than from the catalogue. */
    val isGenerated: Boolean
        get() = this == UserGeneratedImage || this == CommunityGeneratedImages ||
            this == UserGeneratedRemix || this == CommunityGeneratedRemix

    /** Catalogue items show their category or series badge; generated ones do not. */
    fun hasBadge(): Boolean = !isGenerated

    /** The backend's section name for a generated item in the report path report/{section}/... */
    fun apiName(): String = when (this) {
        // For example, CommunityGeneratedImages.apiName() gives "generation", while Series falls
        // to else and gives "Series".
        UserGeneratedImage, CommunityGeneratedImages -> "generation"
        // User and community remixes share the section "remix".
        UserGeneratedRemix, CommunityGeneratedRemix -> "remix"
        else -> name
    }
}
