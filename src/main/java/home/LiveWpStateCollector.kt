/*
 * Mirrors one live wallpaper store result into the home state. AppCategory.LiveWP is kept in
 * searchFlow only while loading. Successful items replace liveFlow, and Error or Empty results are
 * only logged, so liveFlow keeps its previous value.
 */
package home

import kotlinx.coroutines.flow.update
import logging.Logger
import store.StoreResult

internal class LiveWpStateCollector(
    private val owner: HomePresenter.HomeState,
) {
    suspend operator fun invoke(data: StoreResult) {
        val isLoading =
                data is StoreResult.Loading || (data is StoreResult.Success && data.data == null)
        owner.searchFlow.update { currentSearchList ->
            if (isLoading) {
                // The contains check keeps LiveWP from appearing twice in the list when several
                // loading results arrive in a row.
                if (currentSearchList.contains(AppCategory.LiveWP)) {
                    currentSearchList
                } else {
                    currentSearchList + AppCategory.LiveWP
                }
            } else {
                currentSearchList - AppCategory.LiveWP
            }
        }
        when (data) {
            is StoreResult.Success -> {
                // A Success with null data both keeps LiveWP listed above and empties liveFlow
                // here.
                val wallpaperItems = data.data ?: emptyList()
                owner.liveFlow.update { wallpaperItems }
            }
            is StoreResult.Error -> {
                Logger.error("LiveWPStoreStateError ${data.message}")
            }
            is StoreResult.Empty -> {
                Logger.error(data.message ?: "No new data")
            }
        }
    }
}
