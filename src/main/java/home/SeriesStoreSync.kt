/*
 * Refreshes HomeState.seriesState by emitting a new Any() and then suspending until syncStore
 * finishes with another one; two Any() instances are never equal.
 */
package home

import kotlinx.coroutines.CoroutineScope
import ui.about.syncStore

/**
 * Initiates [syncStore] for [HomePresenter.HomeState.seriesState]
 */
class SeriesStoreSync(
    private val homeState: HomePresenter.HomeState,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // There is no follow-up block. The call finishes once syncStore returns.
        homeState.seriesState.apply {
            emit(Any())
            syncStore(Any())
        }
    }
}
