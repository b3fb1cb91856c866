/*
 * Mirrors one series products store result into the home state. AppCategory.SeriesProducts is
 * listed in searchFlow while the result is loading and removed once any other result arrives.
 * Success items replace seriesFlow, and Error and Empty results only log.
 */
package home

import kotlinx.coroutines.flow.update
import logging.Logger
import store.StoreResult

internal class SeriesProductsStateCollector(
    private val owner: HomePresenter.HomeState,
) {
    suspend operator fun invoke(data: StoreResult) {
        val isLoading =
                data is StoreResult.Loading || (data is StoreResult.Success && data.data == null)
        owner.searchFlow.update { currentSearchList ->
            if (isLoading) {
                if (currentSearchList.contains(AppCategory.SeriesProducts)) {
                    currentSearchList
                } else {
                    currentSearchList + AppCategory.SeriesProducts
                }
            } else {
                currentSearchList - AppCategory.SeriesProducts
            }
        }
        when (data) {
            is StoreResult.Success -> {
                // Null data still writes an empty list, replacing whatever seriesFlow held before.
                val wallpaperItems = data.data ?: emptyList()
                owner.seriesFlow.update { wallpaperItems }
            }
            is StoreResult.Error -> {
                Logger.error("SeriesProductsStoreError ${data.message}")
            }
            is StoreResult.Empty -> {
                Logger.error(data.message ?: "No new data")
            }
        }
    }
}
