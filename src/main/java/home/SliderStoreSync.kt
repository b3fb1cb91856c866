/*
 * Refreshes HomeState.sliderState: it emits a new Any(), suspends in syncStore with another new
 * Any(), and then runs the caller's block.
 */
package home

import kotlinx.coroutines.CoroutineScope
import ui.about.syncStore

/**
 * Initiates [syncStore] for [HomePresenter.HomeState.sliderState] along with the
 * passed in [block]
 */
class SliderStoreSync(
    private val homeState: HomePresenter.HomeState,
    private val block: suspend () -> Unit,
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        homeState.sliderState.apply {
            emit(Any())
            syncStore(Any())
        }

        // Runs only after syncStore returns. If emit or syncStore throws, block is skipped.
        block()
    }
}
