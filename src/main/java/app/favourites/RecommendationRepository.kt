/*
 * Builds a Store that fetches recommended wallpapers with no source of truth, keeping results only
 * in a memory cache capped at 100 entries.
 */
package app.favourites

import logging.Logger
import app.network.dto.WallpaperApi
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.StoreBuilder

class RecommendationRepository(
    private val api: WallpaperApi,
) {
    /** The one store callers share (`.store`); built on first use. */
    val store by lazy { buildStore() }

    fun buildStore() = StoreBuilder.from(
            fetcher = Fetcher.of { key: Any ->
                try {
                    // The key is ignored, so every key fetches the same list.
                    api.getRecommendedWallpapers()
                } catch (e: Exception) {
                    Logger.e("InnerSearchRecommendation $e")
                    // A failure yields an empty list, which Store treats as a successful result
                    // and caches.
                    emptyList()
                }
            }
        )
        .cachePolicy(
            MemoryPolicy.builder<Any, Any>()
                .setMaxSize(100)
                .build()
        )
        .build()
}
