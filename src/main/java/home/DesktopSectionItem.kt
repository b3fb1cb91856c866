/*
 * Renders the home screen's desktop-wallpaper section: a header with a platform-specific title,
 * the first wallpaper's formatted date and a Browse All button with the desktop count, above a
 * horizontal pager of wallpaper images. DesktopSectionItem composes the header parts and one
 * DesktopPagerPage per page. Pages read their wallpaper from uiState rather than from the
 * wallpapers parameter, so the pager's page count must come from uiState's desktopWallpapers for
 * indexes to stay in range. A tap runs onClick first, then hands the preview navigation to
 * onItemClickAction, which decides when it runs.
 */
package home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.FirstBaseline
import androidx.compose.ui.layout.layout
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.offset
import androidx.compose.ui.unit.sp
import app.model.WallpaperDomain
import app.model.WallpaperType
import platform.SystemInfo
import platform.PlatformType
import app.resources.icons.Res
import app.resources.icons.ic_desktop
import app.navigation.WallpaperCarouselHeader
import app.navigation.WallpaperImage
import org.jetbrains.compose.resources.painterResource
import ui.about.AppTheme
import ui.about.formatDate

/**
 * wallpapers decides what is shown and the date. isBrowseAll keeps the header even without
 * wallpapers. horizontalInset is in pixels, and pagerState supplies the page count.
 */
@Composable
fun DesktopSectionItem(
    wallpapers: List<WallpaperDomain>,
    isBrowseAll: Boolean,
    platform: SystemInfo,
    horizontalInset: Int,
    pagerState: PagerState,
    presenter: HomePresenter,
    uiState: State<HomeUiState>,
    onClick: () -> Unit,
    onItemClickAction: (() -> Unit) -> Unit
) {
    // Recomputed only when wallpapers changes. An empty list hands formatDate a null date.
    val latestDate = remember(wallpapers) { formatDate(wallpapers.firstOrNull()?.createdAt) }

    // Items sit 5 dp apart. With isBrowseAll false and no wallpapers, neither block renders and
    // the column has no children.
    Column(
        verticalArrangement = Arrangement.spacedBy(5.dp)
    ) {

        // Browse-all mode keeps the header even with no wallpapers. Otherwise the header is dropped
        // along with an empty pager.
        if (isBrowseAll ||  wallpapers.isNotEmpty()) {

            // This when has no else branch, so adding a PlatformType value needs a title here
            // before it compiles.
            val desktopTitle = when (platform.type) {
                PlatformType.ANDROID -> "MaxView (Desktop)"
                PlatformType.IOS -> "MaxView (Mac/iPad)"
            }

            // Header: title and Browse All button
            WallpaperCarouselHeader(
                desktopTitle,
                Modifier.fillMaxWidth(),
                isBrowseAll,
                {
                    HeaderTitleContent(
                        title = latestDate
                    )
                },
                {
                    // Browse All opens the desktop list through presenter.openList, passing null
                    // as its first argument.
                    HeaderButtonContent(
                        onClick = { presenter.openList(null, WallpaperType.Desktop) },
                        uiState = uiState
                    )
                }
            )
        }

        // Skipping the pager when the list is empty also keeps DesktopPagerPage from indexing an
        // empty list.
        if (wallpapers.isNotEmpty()) {
            // Row 2: Horizontal Pager for Model Previews
            HorizontalPager(
                state = pagerState,
                modifier = Modifier
                    // Widen the pager by the parent's horizontal inset on both sides
                    .layout { measurable, constraints ->
                        val placeable = measurable.measure(constraints.offset(horizontal = horizontalInset * 2))
                        // Reporting the widened size lets Compose coerce it to the parent's limit
                        // and center the content. The extra width then spills evenly past both
                        // edges. For example, an inset of 16 px adds 32 px, which is 16 px on each
                        // side.
                        layout(placeable.width, placeable.height) {
                            placeable.place(0, 0)
                        }
                    }
                    .fillMaxWidth(),
                contentPadding = PaddingValues(start = 20.dp, end = 28.dp),
                pageSpacing = 10.dp,
                verticalAlignment = Alignment.Top,
            ) { page ->
                // Item Slot: The repeater item
                DesktopPagerPage(
                    uiState = uiState,
                    pageIndex = page,
                    onClick = onClick,
                    onItemClickAction = onItemClickAction,
                    presenter = presenter
                )
            }
        }
    }
}


/**
 * Draws the date at 60% alpha in the labelSmall style, with fontSize replaced by 10 sp and the
 * rest of the style kept.
 */
@Composable
fun HeaderTitleContent(title: String?) {
    // A null title renders nothing rather than an empty label.
    if (title != null) {
        Text(
            text = title,
            color = AppTheme.colors.textPrimary.copy(alpha = 0.6f),
            letterSpacing = 0.5.sp,
            lineHeight = 16.sp,
            style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp),
        )
    }
}
/**
 * The RowScope receiver is required for alignBy, which lines up the button's first baseline with
 * the title's baseline in the header row.
 */
@Composable
fun RowScope.HeaderButtonContent(onClick: () -> Unit, uiState: State<HomeUiState>) {
    // The text inside takes the accent through contentColor, while the Icon below sets the same
    // accent as its tint.
    TextButton(
        onClick = onClick,
        modifier = Modifier.alignBy(FirstBaseline),
        colors = ButtonDefaults.textButtonColors(contentColor = AppTheme.colors.accent),
    ) {
        BrowseAllButtonContent(uiState)
    }
}
/**
 * The label is laid out before the icon, 5 dp apart and vertically centred. The line height is
 * left unspecified, so the 12 sp label does not take the style's line height.
 */
@Composable
fun BrowseAllButtonContent(uiState: State<HomeUiState>) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(5.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Shows 0 until counts is loaded. Reading uiState.value here recomposes the label when
        // the count changes.
        Text(
            text = "Browse All (${uiState.value.counts?.desktop ?: 0})",
            fontSize = 12.sp,
            fontWeight = FontWeight.Medium,
            style = LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified),
        )
        // A null contentDescription makes accessibility services skip the icon, and the label
        // beside it carries the text.
        Icon(
            painterResource(Res.drawable.ic_desktop),
            contentDescription = null,
            modifier = Modifier.size(16.dp),
            tint = AppTheme.colors.accent
        )
    }
}
/**
 * pageIndex must be a valid index into uiState's desktopWallpapers. A larger one makes the list
 * access below throw.
 */
@Composable
fun DesktopPagerPage(
    uiState: State<HomeUiState>,
    pageIndex: Int,
    onClick: () -> Unit,
    onItemClickAction: (() -> Unit) -> Unit,
    presenter: HomePresenter
) {
    // Reading uiState.value here recomposes the page when the state changes.
    val wallpaper = uiState.value.desktopWallpapers[pageIndex]
    WallpaperImage(
        wallpaper,
        onClick = {
            onClick()
            onItemClickAction {
                // Passed as a lambda, so onItemClickAction controls whether and when the preview
                // opens. HomeContent passes onShowAd here.
                presenter.openPreview(wallpaper.id, wallpaper.type, null)
            }
        }
    )
}
