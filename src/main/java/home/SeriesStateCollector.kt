/*
 * Mirrors one series store result into the home state. AppCategory.Series stays in searchFlow
 * during loading and is removed afterwards. Successful items replace seriesWallpaperFlow, and
 * failures or empty results only produce a log entry.
 */
package home

import kotlinx.coroutines.flow.update
import logging.Logger
import store.StoreResult

internal class SeriesStateCollector(
    private val owner: HomePresenter.HomeState,
) {
    suspend operator fun invoke(data: StoreResult) {
        val isLoading =
                data is StoreResult.Loading || (data is StoreResult.Success && data.data == null)
        owner.searchFlow.update { currentSearchList ->
            if (isLoading) {
                if (currentSearchList.contains(AppCategory.Series)) {
                    currentSearchList
                } else {
                    currentSearchList + AppCategory.Series
                }
            } else {
                currentSearchList - AppCategory.Series
            }
        }
        when (data) {
            is StoreResult.Success -> {
                // An empty list stands in for null data, so seriesWallpaperFlow is reset rather
                // than left unchanged.
                val wallpaperItems = data.data ?: emptyList()
                owner.seriesWallpaperFlow.update { wallpaperItems }
            }
            is StoreResult.Error -> {
                Logger.error("SeriesStoreError ${data.message}")
            }
            is StoreResult.Empty -> {
                Logger.error(data.message ?: "No new data")
            }
        }
    }
}
