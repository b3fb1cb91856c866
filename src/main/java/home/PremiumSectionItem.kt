package home

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.generation.LockState as SubscriptionState
import app.model.WallpaperType
import kotlinx.collections.immutable.toImmutableList
import app.navigation.WallpaperCarouselWithHeader

@Composable
internal fun PremiumSectionItem(
    listState: LazyListState,
    onItemSelected: () -> Unit,
    onItemClickAction: (() -> Unit) -> Unit,
    presenter: HomePresenter,
    state: State<HomeUiState>,
    showCarousel: MutableState<Boolean>,
    carouselPadding: Int,
    onOpenPaywall: (String) -> Unit,
    onSignIn: () -> Unit,
    subscriptionState: State<SubscriptionState>,
) {
    // This premium row takes its loading flag from AppCategory.Series, and Browse All opens the
    // Series list.
    WallpaperCarouselWithHeader(
        listState,
        state.value.premiumWallpapers.toImmutableList(),
        "Premium",
        "Browse All (${state.value.counts?.series ?: 0})",
        state.value.loadedSections.contains(AppCategory.Series),
        { item ->
            onItemSelected()
            // The open call is wrapped for onItemClickAction, as in the For You row.
            onItemClickAction {
                presenter.openPreview(item.id, item.type, null)
            }
        },
        {
            presenter.openList(null, WallpaperType.Series)
        },
        headerSlot = {
            UnlockNowButton(state, onOpenPaywall, onSignIn, subscriptionState)
        },
        footer = if (showCarousel.value) {
            { WallpaperCarouselContent(presenter, carouselPadding, state) }
        } else {
            // A null footer leaves the header without the featured slider; showCarousel
            // is read here, so changing it recomposes this item.
            null
        },
    )
}
