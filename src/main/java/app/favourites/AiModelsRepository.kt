/*
 * Exposes the AI model list through a Store5 store that has only a memory cache and no persistent
 * source of truth. The store is built lazily on first access. Each fetch returns the server list
 * or, on any exception, an empty list.
 */
package app.favourites

import app.network.dto.AiModelsDto
import app.network.dto.WallpaperApi
import logging.Logger
import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.MemoryPolicy
import org.mobilenativefoundation.store.store5.Store
import org.mobilenativefoundation.store.store5.StoreBuilder

class AiModelsRepository(
    private val api: WallpaperApi,
) {
    /** The one store callers share (`.store`); built on first use. */
    val store by lazy { buildStore() }

    /**
     * Fetch errors are logged and become an empty list, so the Store serves an empty result rather
     * than an error. With the single Unit key the memory cache holds at most one entry.
     */
    fun buildStore(): Store<Unit, List<AiModelsDto>> =
        StoreBuilder
            .from(
                fetcher =
                    Fetcher.of { _: Unit ->
                        try {
                            // Nothing is persisted, so this store instance's memory cache is the
                            // only copy of the list.
                            api.getAiModels()
                        } catch (exception: Exception) {
                            Logger.warn("InnerAiModels $exception")
                            listOf<AiModelsDto>()
                        }
                    },
            ).cachePolicy(
                MemoryPolicy
                    .builder<Unit, List<AiModelsDto>>()
                    .setMaxSize(100)
                    .build(),
            ).build()
}
