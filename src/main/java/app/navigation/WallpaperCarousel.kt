/*
 * Shows wallpapers as a horizontally scrolling row of thumbnails, plus a variant that puts a
 * header, an optional footer and that row in a column. WallpaperCarouselWithHeader passes the
 * caller's LazyListState, items and click callback unchanged to WallpaperCarousel. The caller owns
 * the scroll state. The header variant also widens the row past the column's horizontal bounds.
 */
package app.navigation

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.layout
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import androidx.compose.ui.unit.sp
import app.model.WallpaperDomain
import app.resources.icons.Res
import app.resources.icons.ic_double_arrow
import ui.about.AppTheme
import ui.about.formatDate
import org.jetbrains.compose.resources.painterResource

@Composable
fun WallpaperCarousel(
    lazyListState: LazyListState,
    items: List<WallpaperDomain>,
    onItemClick: (WallpaperDomain) -> Unit,
    modifier: Modifier = Modifier,
) {
    LazyRow(
        modifier = modifier,
        state = lazyListState,
        contentPadding = PaddingValues(horizontal = 16.dp),
        horizontalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        // Keys come from each wallpaper's id, so ids must be unique within the list. Keys keep
        // each item's composition tied to its wallpaper when the list is reordered.
        items(
            count = items.size,
            key = { items[it].id },
        ) { index ->
            val wallpaper = items[index]
            // The click lambda captures the wallpaper at this index, so the callback receives the
            // item itself rather than its position.
            WallpaperImage(
                wallpaper = wallpaper,
                onClick = { onItemClick(wallpaper) },
            )
        }
    }
}

@Composable
fun WallpaperCarouselWithHeader(
    lazyListState: LazyListState,
    items: List<WallpaperDomain>,
    title: String,
    browseAllTitle: String,
    showHeader: Boolean,
    onItemClick: (WallpaperDomain) -> Unit,
    onMoreClick: () -> Unit,
    modifier: Modifier = Modifier,
    headerSlot: (@Composable () -> Unit)? = null,
    footer: (@Composable androidx.compose.foundation.layout.ColumnScope.() -> Unit)? = null,
) {
    // This is recomputed only when items changes. The date comes from the first item alone; for an
    // empty list formatDate receives null. The leading slot renders the date only when the result
    // is non-null.
    val createdAt = remember(items) { formatDate(items.firstOrNull()?.createdAt) }

    Column(
        modifier = modifier.testTag("discover_carousel"),
        verticalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // The header appears when showHeader is true even if there are no items, or whenever items
        // exist. showHeader is passed on as showButton.
        if (showHeader || items.isNotEmpty()) {
            WallpaperCarouselHeader(
                title = title,
                modifier = Modifier.fillMaxWidth(),
                showButton = showHeader,
                leading = {
                    if (createdAt != null) {
                        Text(
                            text = createdAt,
                            color = AppTheme.colors.textPrimary.copy(alpha = 0.6f),
                            letterSpacing = 0.5.sp,
                            lineHeight = 16.sp,
                            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
                        )
                    }
                    headerSlot?.invoke()
                },
                trailing = {
                    TextButton(
                        onClick = onMoreClick,
                        modifier = Modifier.alignBy(FirstBaseline),
                        colors = ButtonDefaults.textButtonColors(
                            contentColor = AppTheme.colors.accent,
                        ),
                    ) {
                        Row(
                            horizontalArrangement = Arrangement.spacedBy(5.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // Line height is unspecified so the label's height comes from its font
                            // rather than the theme's line height. This lets it centre against the
                            // 16dp icon.
                            Text(
                                text = browseAllTitle,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                style = LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified),
                            )
                            // The icon is decorative; the adjacent label already names the button,
                            // so it has no content description.
                            Icon(
                                painter = painterResource(Res.drawable.ic_double_arrow),
                                contentDescription = null,
                                modifier = Modifier.size(16.dp),
                                tint = AppTheme.colors.accent,
                            )
                        }
                    }
                },
            )
        }
        // The footer runs with this Column as receiver, so it can use ColumnScope modifiers. The
        // extra 10dp spacer is added only with a footer, on top of the column's 5dp spacing.
        if (footer != null) {
            footer(this)
            Spacer(
                modifier = Modifier.height(10.dp),
            )
        }
        if (items.isNotEmpty()) {
            // Converts 16dp to whole pixels at the current density; at density 2.0 this gives
            // 32px.
            val horizontalBleedPx = with(LocalDensity.current) { 16.dp.roundToPx() }
            // The layout modifier measures the row with its maximum width widened by twice the
            // bleed. A 360dp column thus measures a 392dp row. Because the reported size exceeds
            // the incoming constraints, Compose clamps it and centres the content, so the row
            // overhangs 16dp on each side. The 16dp content padding then lines up the first
            // thumbnail with the column's edge.
            WallpaperCarousel(
                lazyListState = lazyListState,
                items = items,
                onItemClick = onItemClick,
                modifier = Modifier
                    .layout { measurable, constraints ->
                        val expandedPlaceable = measurable.measure(
                            constraints.offset(
                                horizontal = horizontalBleedPx * 2,
                            ),
                        )

                        layout(
                            width = expandedPlaceable.width,
                            height = expandedPlaceable.height,
                        ) {
                            // Placing at the origin leaves the horizontal shift to the centring of
                            // oversized content.
                            expandedPlaceable.place(0, 0)
                        }
                    }
                    .fillMaxWidth(),
            )
        }
    }
}
