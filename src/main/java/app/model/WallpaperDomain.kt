/*
 * Describes one wallpaper: its ids, image URLs, category or series, type and author. It also
 * carries optional details on how it was made, whether it is premium, and its trending stage. Most
 * of these default to null, false, zero or empty.
 */
package app.model

data class WallpaperDomain(
    val id: String,
    val number: String,
    val main: Boolean,
    val url: String,
    val thumbnail: String,
    val categoryOrSeries: String,
    val type: WallpaperType,
    val relation: String?,
    val author: String?,
    val authorSocial: String?,
    val variantId: String? = null,
    val applyCount: Int? = null,
    val isUpscaled: Boolean = false,
    val createdAt: String? = null,
    val modelUsed: String? = null,
    val prompt: String? = null,
    val urls: List<String>? = null,
    val premium: Boolean = false,
    val lockScreenIndex: Int = 0,
    val tags: List<String> = listOf(),
    val originalWallpaperId: String? = null,
    val originalWallpaperType: WallpaperType? = null,
    val ogImageOrLowResVideo: String? = null,
    val isAvailableForFree: Boolean? = null,
    val trendingStage: TrendingStage = TrendingStage.None,
) {
    /**
     * These are declared in the class body, so equals, hashCode and toString leave them out. copy
     * recomputes them from the new constructor values.
     */
    val ogImage: String? = ogImageOrLowResVideo
    val originalId: String? = originalWallpaperId
    val originalType: WallpaperType? = originalWallpaperType
}
