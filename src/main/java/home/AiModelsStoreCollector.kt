/*
 * Turns one AI-models store result into home-screen state. A success replaces the bannerFlow value
 * with the models sorted by ordering. Errors and results with no data are only logged.
 */
package home

import kotlinx.coroutines.flow.update
import logging.Logger
import store.StoreResult

class AiModelsStoreCollector(
    private val homeState: HomePresenter.HomeState,
) {

    /**
     * Publishes the loaded AI models sorted by their ordering, or logs why nothing was loaded.
     */
    suspend fun collectState(
        state: StoreResult,
    ) {
        when (state) {
            is StoreResult.Success -> {
                // A success that carries null is published as an empty list, which clears any
                // earlier items.
                val list = state.value.orEmpty()
                homeState.bannerFlow.update {
                    list.sortedWith(AiModelComparator())
                }
            }

            is StoreResult.Error -> {
                Logger.log("AiModelsStoreError ${state.message}")
            }

            is StoreResult.NoData -> {
                val message = state.message ?: "No new data"
                Logger.log(message)
            }

            else -> Unit
        }
    }
}
