/*
 * Draws the featured series slider, whose item taps open the Series list for that item's id. A
 * custom layout measures the slider wider than the space its parent offers.
 */
package home

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.layout
import androidx.compose.ui.unit.offset
import app.slider.SliderCarousel
import app.model.WallpaperType
import kotlinx.collections.immutable.toImmutableList

@Composable
internal fun WallpaperCarouselContent(
    presenter: HomePresenter,
    horizontalPadding: Int,
    state: State<HomeUiState>,
) {
    SliderCarousel(
        items = state.value.featuredSeries.toImmutableList(),
        onItemClick = { presenter.openList(it.id, WallpaperType.Series) },
        modifier = Modifier
            .layout { measurable, constraints ->
                // Measures with the horizontal padding added on both sides.
                val placeable = measurable.measure(constraints.offset(horizontalPadding * 2, 0))
                // The widened measurement becomes this node's size and is placed at 0, 0. For
                // example, with horizontalPadding 16 and a maximum width of 360 px, the offset
                // constraints allow up to 392 px.
                layout(placeable.width, placeable.height) {
                    placeable.place(0, 0)
                }
            }
            .fillMaxWidth()
            .background(MaterialTheme.colorScheme.surface)
    )
}
