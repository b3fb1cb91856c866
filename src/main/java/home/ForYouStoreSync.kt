/*
 * Sequences one refresh of the for-you section. Inside forYouState, a chunked request is emitted
 * and the store is synced, and only then does the caller's block run. Every step suspends in the
 * calling coroutine without launching anything new.
 */
package home

import kotlinx.coroutines.CoroutineScope
import ui.about.syncStore
import app.favourites.WallpapersParam

/**
 * Initiates [syncStore] for [HomePresenter.HomeState.forYouState] along with the
 * passed in [block]
 */
class ForYouStoreSync(
    private val homeState: HomePresenter.HomeState,
    private val block: suspend () -> Unit,
) {
    /**
     * Returns only after block finishes, so callers can order follow-up work after the for-you
     * refresh.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // apply makes emit and syncStore resolve against forYouState.
        homeState.forYouState.apply {
            val chunkedParam = WallpapersParam(chunked = true)
            // Emit and sync each take their own chunked WallpapersParam.
            emit(chunkedParam)
            syncStore(WallpapersParam(chunked = true))
        }

        // Runs only after syncStore returns. A throw above skips it.
        block()
    }
}
