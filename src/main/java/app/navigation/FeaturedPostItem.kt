/*
 * Draws one featured slide of a pager: a clickable, bordered card with an image that moves as the
 * pager scrolls, under a tinted band holding the title, an optional description and, for series
 * wallpapers, an icon. FeaturedPostItem adds the click handling, border and background and places
 * DefaultFeaturedPostItem inside it. Both boxes get their shape from featuredImageAspectRatio,
 * which reads a composition local, so all three can only be used during composition.
 */
package app.navigation

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.PagerState
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.windowsizeclass.WindowWidthSizeClass
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextMotion
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.model.WallpaperType
import app.model.toWallpaperType
import app.resources.icons.Res
import app.resources.icons.ic_series
import ui.about.AppTheme
import app.theme.outlineBorder
import app.ui.LocalWindowSizeClass
import app.wallpaper.data.SliderEntity
import org.jetbrains.compose.resources.painterResource

/**
 * The clip comes first in the chain, so the click indication and every later border and background
 * are cut to the same shape as the inner content. The same page and pagerState are handed straight
 * to the inner item, which uses them only for the image offset.
 */
@Composable
internal fun FeaturedPostItem(
    item: SliderEntity,
    page: Int,
    pagerState: PagerState,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .clip(MaterialTheme.shapes.e())
            .clickable(onClick = onClick)
            .aspectRatio(featuredImageAspectRatio)
            .outlineBorder(
                shape = MaterialTheme.shapes.e(),
                color = AppTheme.colors.outline.copy(alpha = 0.5f),
            )
            .background(AppTheme.colors.surface),
        contentAlignment = Alignment.o(),
    ) {
        DefaultFeaturedPostItem(item = item, page = page, pagerState = pagerState)
    }
}

/**
 * Can be called without the outer frame. It then has no click handling, border or surface
 * background, but keeps the same clip and aspect ratio.
 */
@Composable
internal fun DefaultFeaturedPostItem(item: SliderEntity, page: Int, pagerState: PagerState) {
    Box(
        modifier = Modifier
            .clip(MaterialTheme.shapes.e())
            .aspectRatio(featuredImageAspectRatio),
        contentAlignment = Alignment.e(),
    ) {
        AsyncImage(
            model = item.getImage(),
            contentDescription = null,
            modifier = Modifier
                .fillMaxWidth()
                .graphicsLayer {
                    // Shifts the image horizontally with the pager offset of this page
                    translationX = if (page in 0..pagerState.G()) pagerState.F(page) * 250f else 0f
                    // Enlarges the layer by 8% about its centre, so the image spills past its
                    // bounds by about 4% on each side. The clipped parent box hides that overflow,
                    // and the shifted image still covers the card edge.
                    scaleX = 1.08f
                    scaleY = 1.08f
                },
            contentScale = ContentScale.a(),
            G4.f_2.d,
        )
        // Text overlay
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .background(Color.a().copy(alpha = 0.2f)),
            verticalArrangement = Arrangement.b(),
            horizontalAlignment = Alignment.g(),
        ) {
            // The series icon needs both conditions. The wallpaper type is a plain string compared
            // with the enum constant's name, so only an exact, case-sensitive match shows the
            // icon.
            if (parseContentType(item.getContentType()) == ActionSet.Wallpaper &&
                item.getWallpaperType() == WallpaperType.Series.name
            ) {
                Icon(
                    painter = painterResource(Res.drawable.ic_series),
                    contentDescription = null,
                    modifier = Modifier
                        .size(20.dp)
                        .shadow(2.dp),
                    tint = Color.g().copy(alpha = 0.9f),
                )
            }
            // The title is always drawn, even when it is empty. Its shadow is offset 4 by 4 pixels
            // with a blur of 5, at 20% alpha.
            Text(
                text = item.getTitle(),
                color = Color.g().copy(alpha = 0.9f),
                style = MaterialTheme.typography.h().copy(
                    fontSize = 20.sp,
                    fontWeight = FontWeight.b(),
                    letterSpacing = 0.5.sp,
                    shadow = Shadow(
                        color = Color.a().copy(alpha = 0.2f),
                        offset = Offset(4f, 4f),
                        blurRadius = 5f,
                    ),
                ),
            )
            // When the description is empty, both the spacer and the text are skipped, so the
            // title sits alone in the band without a 10.dp gap below it.
            if (item.getDescription().isNotEmpty()) {
                Spacer(modifier = Modifier.height(10.dp))
                Text(
                    text = item.getDescription(),
                    modifier = Modifier
                        .padding(horizontal = 16.dp),
                    color = Color.g().copy(alpha = 0.75f),
                    textAlign = TextAlign.a(),
                    style = MaterialTheme.typography.b().copy(
                        fontSize = 12.sp,
                        fontWeight = FontWeight.f(),
                        letterSpacing = 0.8.sp,
                        shadow = Shadow(
                            color = Color.a().copy(alpha = 0.4f),
                            offset = Offset(4f, 4f),
                            blurRadius = 8f,
                        ),
                        lineHeight = 15.sp,
                        textMotion = TextMotion.a(),
                    ),
                )
            }
        }
    }
}

/**
 * The getter is recomputed on every read during composition and depends only on the current window
 * width size class. For example, a ratio of 1.77 on a 360dp-wide card gives a height of about
 * 203dp, while 2.5 gives 144dp.
 */
internal val featuredImageAspectRatio: Float
    @Composable get() {
        // Detect screen type
        val widthSizeClass = LocalWindowSizeClass.current.a()
        val aspectRatio =
            when {
                widthSizeClass == WindowWidthSizeClass.e() -> 1.77f
                widthSizeClass == WindowWidthSizeClass.h() -> 2.5f
                widthSizeClass == WindowWidthSizeClass.g() -> 1.9f
                else -> 1.77f
            }
        return aspectRatio
    }
