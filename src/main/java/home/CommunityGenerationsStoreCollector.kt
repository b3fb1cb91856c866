/*
 * Turns one community-generations store result into home-screen state. It first adds the
 * CommunityGenerations entry to the search categories or removes it. Then, on success, it replaces
 * the aiModelsFlow value with the loaded items. Errors and results with no data are only logged.
 * Both steps update shared HomeState flows one after the other, so observers can see the category
 * change before the list changes.
 */
package home

import kotlinx.coroutines.flow.update
import logging.Logger
import store.StoreResult

class CommunityGenerationsStoreCollector(
    private val homeState: HomePresenter.HomeState,
) {

    /**
     * Keeps [AppCategory.CommunityGenerations] in the search categories while the result is loading or has
     * no value, removes it otherwise, then publishes the loaded items.
     */
    suspend fun collectState(
        state: StoreResult,
    ) {
        fun removeBanner() {
            homeState.search.update { categories ->
                categories.minus(AppCategory.CommunityGenerations)
            }
        }

        // The contains check stops the entry from being added a second time when it is already
        // listed.
        fun addBanner() {
            homeState.search.update { categories ->
                when {
                    !categories.contains(AppCategory.CommunityGenerations) ->
                        categories.plus(AppCategory.CommunityGenerations)

                    else ->
                        categories
                }
            }
        }

        // A Success with a null value counts as loading. So Success(null) keeps the entry and then
        // publishes an empty list, while Error and NoData remove it.
        val isLoading = when (state) {
            is StoreResult.Success -> state.value == null
            is StoreResult.Loading -> true
            else -> false
        }
        when (isLoading) {
            true -> addBanner()
            else -> removeBanner()
        }

        when (state) {
            is StoreResult.Success -> {
                val list = state.value.orEmpty()
                homeState.aiModelsFlow.update {
                    list
                }
            }

            is StoreResult.Error -> {
                Logger.log("CommunityGenerationsStoreError ${state.message}")
            }

            is StoreResult.NoData -> {
                val message = state.message ?: "No new data"
                Logger.log(message)
            }

            else -> Unit
        }
    }
}
