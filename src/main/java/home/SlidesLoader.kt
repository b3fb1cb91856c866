/*
 * Streams slider entries with a fresh read from sliderSource and keeps loadingSectionsFlow and
 * slidesFlow in step with each response. Each Data response drops entries whose type parses as
 * Unknown and removes every Paywall entry. It re-adds only the first Paywall entry when the given
 * lock state is Locked, then sorts by position. The lock state is captured for the whole
 * collection, so a different state needs a new call.
 */
package home

import app.generation.LockState
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import logging.Logger
import app.navigation.ActionSet
import app.navigation.parseContentType
import org.mobilenativefoundation.store.store5.StoreReadRequest
import org.mobilenativefoundation.store.store5.StoreReadResponse

internal class SlidesLoader(
    private val owner: HomePresenter.HomeState,
) {
    suspend operator fun invoke(lockState: LockState) {
        // collectLatest abandons processing of an older response as soon as a newer one is
        // emitted.
        owner.sliderSource.stream(StoreReadRequest.fresh(Any())).collectLatest { sliderStoreState ->
            val isLoading =
                    sliderStoreState is StoreReadResponse.Loading ||
                            (sliderStoreState is StoreReadResponse.Data && sliderStoreState.dataOrNull() == null)
            // loadingSectionsFlow lists categories still loading. A Success with null data counts as
            // loading, and Slides is added at most once.
            owner.loadingSectionsFlow.update { loadingSections ->
                if (isLoading) {
                    if (loadingSections.contains(AppCategory.Slides)) {
                        loadingSections
                    } else {
                        loadingSections + AppCategory.Slides
                    }
                } else {
                    loadingSections - AppCategory.Slides
                }
            }
            when (sliderStoreState) {
                is StoreReadResponse.Data -> {
                    val sliderItems =
                            sliderStoreState.value
                                    ?.filterNot { parseContentType(it.type) == ActionSet.Unknown }
                                    .orEmpty()
                    val paywallItem =
                            sliderItems.firstOrNull { parseContentType(it.type) == ActionSet.Paywall }
                    val filteredSliderItems =
                            paywallItem?.let {
                                // All Paywall entries are removed, not just the first; for
                                // example, [A, Paywall p1, Paywall p2] leaves [A] with paywallItem
                                // p1.
                                sliderItems.filterNot { parseContentType(it.type) == ActionSet.Paywall }
                            }
                                    ?: sliderItems
                    // The paywall slide is only shown while the series is locked
                    val processedItems =
                            if (lockState == LockState.Locked && paywallItem != null) {
                                // Appending does not fix the paywall's place, because the sort
                                // below moves it by position.
                                filteredSliderItems + paywallItem
                            } else {
                                filteredSliderItems
                            }
                    owner.slidesFlow.update {
                        // The comparator holds no state, so a new instance per update is enough.
                        processedItems.sortedWith(PriorityComparator())
                    }
                }
                is StoreReadResponse.Error -> {
                    // Error and NoNewData leave the previous slides in place.
                    Logger.error("SliderStoreState ${sliderStoreState.errorMessageOrNull()}")
                }
                is StoreReadResponse.NoNewData -> {
                    Logger.error("No new data")
                }
                else -> {}
            }
        }
    }
}
