/*
 * Draws a horizontally scrolling row of series cards. SliderCarousel sets up the LazyRow and its
 * remembered scroll state. sliderItems adds one fixed-size clickable card per SeriesProduct, keyed
 * by its id. SliderCarouselContent layers the cropped cover image, a dark scrim, and the centered
 * name, new badge and wallpaper count inside each card.
 */
package app.slider

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.icons.Res
import app.resources.icons.ic_new
import ui.about.AppTheme
import ui.about.autoElevatedBorder
import coil3.compose.AsyncImage
import app.wallpaper.data.SeriesProduct
import kotlinx.collections.immutable.ImmutableList
import org.jetbrains.compose.resources.painterResource

/**
 * Taking an ImmutableList lets Compose treat the parameter as stable, so the row can skip
 * recomposing when the same list is passed again.
 */
@Composable
  fun SliderCarousel(
  items: ImmutableList<SeriesProduct>,
  onItemClick: (SeriesProduct) -> Unit,
  modifier: Modifier = Modifier,
) {
  // Remembered state keeps the scroll position across recompositions.
  val state = androidx.compose.foundation.lazy.rememberLazyListState()

  // The row has 16 dp of padding at each end and 8 dp between cards, so three cards span 16 + 150
  // + 8 + 150 + 8 + 150 + 16 = 498 dp of scroll content.
  LazyRow(
    modifier = modifier,
    state = state,
    contentPadding = PaddingValues(horizontal = 16.dp),
    horizontalArrangement = Arrangement.spacedBy(8.dp),
  ) {
    sliderItems(items, onItemClick = onItemClick)
  }
}

/**
 * An empty list produces no cards and an empty row.
 */
private fun LazyListScope.sliderItems(
  entities: List<SeriesProduct>,
  onItemClick: (SeriesProduct) -> Unit,
) {
  // Keying by id keeps each card's state with its series when the list changes order; ids must be
  // unique, since LazyRow rejects duplicate keys.
  items(
    count = entities.size,
    key = { index -> entities[index].id },
  ) {
    val sliderEntity = entities[it]
    // The card has a fixed 150x80 dp size, so the Crop scale trims images of other aspect ratios.
    androidx.compose.material3.Card(
      onClick = { onItemClick(sliderEntity) },
      modifier = Modifier.width(150.dp).height(80.dp).autoElevatedBorder(
        shape = MaterialTheme.shapes.medium
      ),
      shape = MaterialTheme.shapes.medium,
      colors = androidx.compose.material3.CardDefaults.cardColors(
        containerColor = AppTheme.colors.cardBackground
      )
    ) {
      // Content inside the card always uses the light color scheme whatever the app theme is, so
      // the count text color below comes from lightColorScheme rather than the surrounding theme.
      MaterialTheme(colorScheme = lightColorScheme()) {
        SliderCarouselContent(sliderEntity = sliderEntity, modifier = Modifier)
      }
    }
  }
}

// contentAlignment is accepted but the overlay text is always centered.
@Composable
 fun SliderCarouselContent(
  sliderEntity: SeriesProduct,
  modifier: Modifier = Modifier,
  contentAlignment: Alignment = Alignment.Center,
) {
  // The caller's modifier is applied after fillMaxWidth, so it adds to the full-width sizing.
  Box(
    modifier = Modifier
      .fillMaxWidth()
      .then(modifier)
  ) {
    // The series name doubles as the image's content description for accessibility.
    AsyncImage(
      sliderEntity.imageUrl,
      sliderEntity.name,
      Modifier.fillMaxWidth(),
      contentScale = ContentScale.Crop,
    )
    // A 40% black scrim over the image keeps the light text readable. matchParentSize takes the
    // Box's size without changing how the Box is measured.
    Spacer(
      modifier = Modifier
        .matchParentSize()
        .background(color = Color.Black.copy(alpha = 0.4f))
    )
    // The Column is aligned to the Box's center, so the text block sits in the middle of the card
    // whatever the image height.
    Column(
      modifier = Modifier.align(Alignment.Center),
      horizontalAlignment = Alignment.CenterHorizontally,
    ) {
      Row(
        verticalAlignment = Alignment.CenterVertically,
      ) {
        // LightGray is fixed rather than taken from the theme, so the title looks the same in
        // light and dark app themes.
        Text(
          text = sliderEntity.name,
          color = Color.LightGray,
          style = MaterialTheme.typography.titleMedium.copy(
            fontSize = 18.sp,
            fontWeight = FontWeight.SemiBold,
            letterSpacing = 0.2.sp,
          ),
        )
        if (sliderEntity.`new`) {
          // The badge is drawn only for new series; a null description keeps screen readers from
          // announcing it separately.
          Icon(
            painter = painterResource(Res.drawable.ic_new),
            contentDescription = null,
            tint = Color.Green,
            modifier = Modifier.size(25.dp)
          )
        }
      }
      // A series with totalWallpapers 24 shows "24 Wallpapers"; the color is the light scheme's
      // surfaceContainerHighest at 80% opacity, from the MaterialTheme set in sliderItems.
      Text(
        text = "${sliderEntity.totalWallpapers} Wallpapers",
        color = MaterialTheme.colorScheme.surfaceContainerHighest.copy(alpha = 0.8f),
        textAlign = TextAlign.Center,
        style = MaterialTheme.typography.titleSmall.copy(
          fontSize = 10.sp,
          fontWeight = FontWeight.Medium,
          letterSpacing = 0.5.sp,
        )
      )
    }
  }
}
