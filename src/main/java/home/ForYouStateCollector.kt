/*
 * Mirrors one For You store result into the home state. AppCategory.ForYou stays in searchFlow
 * while the result is loading and is removed otherwise. Successful items replace forYouFlow, and
 * errors or empty results are only logged.
 */
package home

import kotlinx.coroutines.flow.update
import logging.Logger
import store.StoreResult

internal class ForYouStateCollector(
    private val owner: HomePresenter.HomeState,
) {
    suspend fun invoke(data: StoreResult) {
        val isLoading =
                data is StoreResult.Loading || (data is StoreResult.Success && data.data == null)
        owner.searchFlow.update { currentSearchList ->
            if (isLoading) {
                if (currentSearchList.contains(AppCategory.ForYou)) {
                    currentSearchList
                } else {
                    currentSearchList + AppCategory.ForYou
                }
            } else {
                currentSearchList - AppCategory.ForYou
            }
        }
        when (data) {
            is StoreResult.Success -> {
                // Null data becomes an empty list, so forYouFlow is cleared even while ForYou is
                // still marked as loading.
                val wallpaperItems = data.data ?: emptyList()
                owner.forYouFlow.update { wallpaperItems }
            }
            is StoreResult.Error -> {
                Logger.error("ForYouStoreError ${data.message}")
            }
            is StoreResult.Empty -> {
                Logger.error(data.message ?: "No new data")
            }
        }
    }
}
