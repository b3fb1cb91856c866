/*
 * Shows an empty state for Remix: a horizontal pager of sample remixes, each page pairing an
 * original image with two variations, above a notification that either asks the user to sign in or
 * explains how to remix. EmptyRemixScreen stacks RemixSampleImages over SlideNotification and
 * passes the sign-in callback into the notification's action. RemixSampleImages owns the pager
 * state. It feeds the current page to Indicator for the dots and watches the settled page to run
 * CleanupAction on the IO dispatcher. Each page reads the sample list directly by page index.
 */
package ui.about

import app.resources.icons.Res
import app.resources.icons.signin_button_caption
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.AsyncImage
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.withContext
import app.preview.CleanupAction
import logging.Logger
import org.jetbrains.compose.resources.stringResource

/**
 * An empty state for Remix: sample remixes above a hint about remixing.
 *
 * @param modifier The modifier to be applied to the layout.
 * @param isSignedIn Whether the user is signed in; the sign-in button is shown unless this is true.
 * @param onSignIn The callback to be invoked when the user clicks the sign-in button.
 */
@Composable
fun EmptyRemixScreen(
    modifier: Modifier = Modifier,
    isSignedIn: Boolean? = null,
    onSignIn: () -> Unit = { },
) {
    // fillMaxWidth comes first and the caller's modifier is chained after it, so a caller can add
    // padding or size limits while the column still starts from full width.
    Column(
        modifier = Modifier.fillMaxWidth().then(modifier),
        verticalArrangement = Arrangement.SpaceAround,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        RemixSampleImages()
        // isSignedIn is nullable and both checks compare against true, so null counts as signed
        // out. Null or false gives the sign-in text plus the button; only true gives the remix
        // hint with no action.
        SlideNotification(
            text = if (isSignedIn == true) {
                "Open any wallpaper and click Remix to create your own variations!"
            } else {
                "Sign in to explore the power of remixing"
            },
            modifier = Modifier.padding(horizontal = 32.dp),
            action = if (isSignedIn != true) {
                {
                    EnhancedButton(
                        onClick = onSignIn,
                    ) {
                        Text(stringResource(Res.string.signin_button_caption))
                        Spacer(Modifier.width(8.dp))
                        // The arrow is decorative because contentDescription is null, so
                        // accessibility services announce only the caption text.
                        Icon(contentDescription = null, imageVector =
                            Icons.AutoMirrored.Default.ArrowForward,
                            modifier = Modifier.size(16.dp)
                        )
                    }
                }
            } else {
                null
            }
        )
    }
}

/**
 * Page indicator dots for a pager.
 *
 * @param pagerCount The number of pages.
 * @param pagerSelected The index of the selected page.
 * @param modifier The modifier to be applied to each dot's row.
 */
@Composable
fun Indicator(
    pagerCount: Int,
    pagerSelected: Int,
    modifier: Modifier = Modifier,
) {
    // Each dot is emitted in its own Row carrying the given modifier. The dots line up
    // horizontally only because the caller places Indicator inside a Row, as RemixSampleImages
    // does.
    repeat(pagerCount) { iteration ->
        Row(
            modifier = modifier,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Only the dot whose index equals pagerSelected takes the primary color. With 3 pages
            // and pagerSelected 1, the dots are secondary, primary, secondary; an index outside 0
            // until pagerCount leaves every dot secondary.
            val color = if (iteration == pagerSelected) {
                AppTheme.colors.primary
            } else {
                AppTheme.colors.secondary
            }
            Box(
                modifier = Modifier
                    .size(8.dp)
                    .background(color, CircleShape)
            )
            // The row's spacedBy(6.dp) also applies between the dot and this spacer, so each dot
            // is followed by about 6.5dp before the next dot.
            Spacer(Modifier.width(0.5.dp))
        }
    }
}

/**
 * Renders a swipeable pager with one SampleImage per page and indicator dots underneath. It calls
 * CleanupAction with the page index whenever a page settles.
 */
@Composable
fun RemixSampleImages(
    images: List<SampleImage> = SampleImage.samples,
    modifier: Modifier = Modifier
) {
    // The page count is a lambda over the same list that each page indexes with images[page], so
    // the pager only requests indices that exist in the list.
    val pagerState = rememberPagerState(pageCount = { images.count() })

    // Runs the cleanup each time the pager settles on a different page.
    LaunchedEffect(true) {
        // The true key never changes, so this collector starts once and lives as long as the
        // composable. snapshotFlow emits the current settled page immediately, so cleanup also
        // runs for the first page. collectLatest cancels an unfinished cleanup when a different
        // page settles, and the log line for that run is then skipped.
        snapshotFlow { pagerState.settledPage }.distinctUntilChanged().collectLatest {
            // Runs the cleanup on the IO dispatcher instead of the composition's main thread, and
            // the effect resumes here once it returns.
            withContext(Dispatchers.IO) {
                CleanupAction.cleanup(it)
            }
            // This is reached only after cleanup returns normally, so a thrown or cancelled
            // cleanup logs nothing.
            Logger.success("Cleaning up")
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The 32dp horizontal content padding lets neighbouring pages show at the edges, with 10dp
        // between pages.
        HorizontalPager(
            state = pagerState,
            contentPadding = PaddingValues(horizontal = 32.dp),
            pageSpacing = 10.dp,
        ) { page ->
            Box(
                modifier = Modifier.aspectRatio(8f / 9f),
                contentAlignment = Alignment.Center
            ) {
                // The 8:9 page is split so the original takes 60% of the width on the left and the
                // two variations share the remaining 40%, stacked vertically.
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        modifier = Modifier.weight(0.6f).clip(MaterialTheme.shapes.medium),
                    ) {
                        AsyncImage(
                            model = images[page].originalImage,
                            contentDescription = null,
                            modifier = Modifier.imageFrame(),
                            contentScale = ContentScale.Crop,
                        )
                        // Later children of a Box draw on top, so this caption overlays the bottom
                        // edge of the image above it. The same holds for both variation labels.
                        Text(
                            text = "Original Image",
                            modifier = Modifier.align(Alignment.BottomCenter).padding(12.dp),
                            color = Color.LightGray,
                            fontSize = 12.sp,
                            fontWeight = FontWeight.Medium,
                            letterSpacing = 1.sp,
                        )
                    }
                    Column(
                        modifier = Modifier.weight(0.4f),
                        verticalArrangement = Arrangement.spacedBy(5.dp),
                    ) {
                        // Equal 0.5 weights give each variation half the column height after the
                        // 5dp gap between them.
                        Box(
                            modifier = Modifier.clip(MaterialTheme.shapes.medium).weight(0.5f),
                        ) {
                            AsyncImage(
                                model = images[page].variation1,
                                contentDescription = null,
                                modifier = Modifier.imageFrame(),
                                contentScale = ContentScale.Crop,
                            )
                            Text(
                                text = "Variation 1",
                                modifier = Modifier.align(Alignment.BottomCenter).padding(6.dp),
                                color = Color.LightGray,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                letterSpacing = 1.sp,
                            )
                        }
                        Box(
                            modifier = Modifier.clip(MaterialTheme.shapes.medium).weight(0.5f),
                        ) {
                            AsyncImage(
                                model = images[page].variation2,
                                contentDescription = null,
                                modifier = Modifier.imageFrame(),
                                contentScale = ContentScale.Crop,
                            )
                            Text(
                                text = "Variation 2",
                                modifier = Modifier.align(Alignment.BottomCenter).padding(6.dp),
                                color = Color.LightGray,
                                fontSize = 12.sp,
                                fontWeight = FontWeight.Medium,
                                letterSpacing = 1.sp,
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(10.dp))
        Row {
            // Uses currentPage, which can change while a swipe is still moving, whereas cleanup
            // waits for settledPage. The dots can therefore switch before cleanup runs for the new
            // page.
            Indicator(images.size, pagerState.currentPage)
        }
    }
}
