/*
 * Renders wallpaper thumbnails as clickable cards and builds the frosted-glass style drawn behind
 * their badges. Both card composables load wallpaper.url with AsyncImage. When a badge row is due,
 * they tag the image with hazeSource and tag the row in the bottom-end corner with hazeChild. Both
 * modifiers use one HazeState remembered per card, so the row blurs the image beneath it. The
 * desktop card fills its width at a chosen aspect ratio and shows trending and premium badges. The
 * other card is a 120dp portrait tile that adds relation, series, live and free markers. trueBlur
 * calls trueAcrylicMaterial, which calls hazeMaterial, and each layer fixes more parameters before
 * a HazeStyle is built.
 */
package app.navigation

import coil3.compose.AsyncImage
import app.model.TrendingStage
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.resources.icons.Res
import app.resources.icons.ic_free
import app.resources.icons.ic_category
import app.resources.icons.ic_check
import app.resources.icons.ic_flame_fill
import app.resources.icons.premium
import app.resources.icons.ic_relation
import dev.chrisbanes.haze.HazeState
import dev.chrisbanes.haze.HazeStyle
import dev.chrisbanes.haze.HazeTint
import dev.chrisbanes.haze.hazeSource
import dev.chrisbanes.haze.hazeChild
import ui.about.AppTheme
import ui.about.autoElevatedBorder
import platform.LocalSystemInfo
import ui.system.isBlurSupported
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.material3.MaterialTheme
import androidx.compose.ui.Alignment
import androidx.compose.foundation.background
import androidx.compose.ui.draw.clip
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import org.jetbrains.compose.resources.painterResource

/**
 * Wide card that shows a trending badge, a premium badge or both over the image. The badge row is
 * blurred only when isBlurSupported allows it; otherwise it is drawn over the image without blur.
 */
@Composable
fun DesktopWallpaperImage(
    wallpaper : WallpaperDomain,
    modifier : Modifier = Modifier,
    enabled: Boolean = true ,
    aspectRatio : Float = 16.0f/9.0f,
    onClick: () -> Unit,
) {
    // Remembered so the same state survives recomposition; the image registers into it as source
    // and the badge row reads from it as child.
    val hazeState = remember { HazeState() }
    // The same systemInfo gates both the haze source and the haze child, so either both are
    // applied or neither is.
    val systemInfo = LocalSystemInfo.current
    val shape = MaterialTheme.shapes.medium
    val elevation = CardDefaults.cardElevation(0.dp)

    // The caller's modifier is appended with then after the defaults. With the default 16/9 ratio,
    // a 320dp wide card is 180dp tall.
    Card(
        onClick = onClick,
        modifier = Modifier
            .fillMaxWidth()
            .aspectRatio(aspectRatio)
            .autoElevatedBorder(shape = MaterialTheme.shapes.medium)
            .then(modifier),
        enabled = enabled,
        shape = shape,
        colors = CardDefaults.cardColors(AppTheme.colors.cardBackground),
        elevation = elevation
    ) {
        Box(modifier = Modifier.aspectRatio(aspectRatio), contentAlignment = Alignment.TopStart) {
            // && binds tighter than ||, so this reads as (no trending stage and not premium) or
            // blur unsupported. A premium wallpaper on a system without blur support therefore
            // gets the plain modifier.
            AsyncImage(
                // The image only becomes a blur source when a badge is drawn over it
                modifier = Modifier.fillMaxSize().then(
                    if (wallpaper.trendingStage == TrendingStage.None && !wallpaper.premium || !isBlurSupported(systemInfo)) Modifier
                    else Modifier.hazeSource(hazeState)
                ),
                model = wallpaper.url,
                contentDescription = wallpaper.id
            )

            // Same badge test as the haze source above but without the blur check, so badges still
            // show where blur is unsupported, just without a blurred backdrop.
            if (wallpaper.trendingStage != TrendingStage.None || wallpaper.premium) {
                // clip comes before hazeChild, so the blur is cut to the rounded top-start corner.
                // padding comes after it, so the 8dp spacing lies inside the blurred area.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(topStart = 8.dp))
                        .then(if (isBlurSupported(systemInfo)) Modifier.hazeChild(hazeState, trueBlur()) else Modifier)
                        .align(Alignment.BottomEnd)
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    if (wallpaper.trendingStage != TrendingStage.None) {
                        // Only the Trending stage gets a text label, taken from the enum's
                        // toString; any other non-None stage shows just the icon.
                        if (wallpaper.trendingStage == TrendingStage.Trending) Text(
                            "${wallpaper.trendingStage}",
                            color = Color.LightGray,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.W300,
                            lineHeight = 10.sp
                        )
                        Icon(
                            painter = painterResource(
                                when (wallpaper.trendingStage) {
                                    // Flame for Trending; every other non-None stage falls back to
                                    // the category icon.
                                    TrendingStage.Trending -> Res.drawable.ic_flame_fill
                                    else -> Res.drawable.ic_category
                                }
                            ),
                            contentDescription = wallpaper.trendingStage.name,
                            modifier = Modifier.size(12.dp),
                            tint = Color.LightGray
                        )
                    }

                    // The premium icon is 18dp, larger than the 12dp trending icon beside it.
                    if (wallpaper.premium) Icon(
                        painter = painterResource(Res.drawable.premium),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.LightGray
                    )


                }

            }
        }

    }


}

/**
 * Portrait tile for a wallpaper. isSelected and showBadges only decide which badges appear, and
 * enabled is passed to the Card. Unlike the desktop card, blur support is not checked here.
 */
@Composable
fun WallpaperImage(
    wallpaper: WallpaperDomain,
    modifier: Modifier = Modifier,
    isSelected: Boolean = false,
    showBadges: Boolean = true,
    enabled: Boolean = true,
    onClick: () -> Unit,
) {

    val hazeState = remember { HazeState() }
    val shape = MaterialTheme.shapes.medium
    val elevation = CardDefaults.cardElevation(0.dp)


    // Width 120dp at ratio 0.5 gives a 120 by 240dp tile before the caller's modifier is applied.
    Card(
        onClick = onClick,
        modifier = Modifier
            .width(120.dp)
            .aspectRatio(0.5f)
            .autoElevatedBorder(shape = MaterialTheme.shapes.medium)
            .then(modifier),
        enabled = enabled,
        shape = shape,
        colors = CardDefaults.cardColors(AppTheme.colors.cardBackground),
        elevation = elevation
    ) {
        Box(contentAlignment = Alignment.TopStart) {

            // The two generated-image types never become a haze source. Instead of fillMaxSize
            // they get their own 0.5 ratio, matching the card's.
            if (wallpaper.type != WallpaperType.UserGeneratedImage && wallpaper.type != WallpaperType.CommunityGeneratedImages) {
                // This condition repeats the badge-row test further down word for word; both must
                // change together, or the row will blur an image that was never tagged, or the
                // reverse.
                AsyncImage(
                    // The image only becomes a blur source when a badge is drawn over it
                    modifier = Modifier.fillMaxSize().then(
                        if (wallpaper.type.hasBadge() && (wallpaper.trendingStage != TrendingStage.None ||
                                (wallpaper.relation != null && showBadges) ||
                                (isSelected && wallpaper.type == WallpaperType.Series))
                        ) Modifier.hazeSource(hazeState)
                        else Modifier
                    ),
                    model = wallpaper.url,
                    contentDescription = wallpaper.id
                )

            } else {
                AsyncImage(
                    modifier = Modifier.aspectRatio(0.5f),
                    model = wallpaper.url,
                    contentDescription = wallpaper.id
                )

            }

            // Live wallpapers get a 24dp icon centred on the tile and clipped to a black-filled
            // circle; its description reuses the PlayArrow icon's name.
            if (wallpaper.type == WallpaperType.LiveWallpaper) Icon(
                painter = painterResource(Res.drawable.ic_check),
                contentDescription = Icons.Filled.PlayArrow.name,
                modifier = Modifier
                    .align(Alignment.Center)
                    .size(24.dp)
                    .clip(CircleShape)
                    .background(Color.Black),
                tint = Color.LightGray
            )

            // Three triggers, all gated by hasBadge(). A trending stage other than None always
            // counts. A relation counts only while showBadges is true. Series counts only while
            // the tile is selected.
            if (wallpaper.type.hasBadge() && (wallpaper.trendingStage != TrendingStage.None ||// Category badge
                    (wallpaper.relation != null && showBadges) || // Relation badge
                    (isSelected && wallpaper.type == WallpaperType.Series)) // Series badge
            ) {
                // hazeChild is applied here without an isBlurSupported check, unlike the desktop
                // card.
                Row(
                    modifier = Modifier
                        .clip(RoundedCornerShape(topStart = 8.dp))
                        .hazeChild(hazeState, trueBlur())
                        .align(Alignment.BottomEnd)
                        .padding(8.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    if (wallpaper.trendingStage != TrendingStage.None) {
                        if (wallpaper.trendingStage == TrendingStage.Trending) Text(
                            "${wallpaper.trendingStage}",
                            color = Color.LightGray,
                            fontSize = 8.sp,
                            fontWeight = FontWeight.W300,
                            lineHeight = 10.sp
                        )
                        Icon(
                            painter = painterResource(
                                when (wallpaper.trendingStage) {
                                    TrendingStage.Trending -> Res.drawable.ic_flame_fill
                                    else -> Res.drawable.ic_category
                                }
                            ),
                            contentDescription = wallpaper.trendingStage.name,
                            modifier = Modifier.size(12.dp),
                            tint = Color.LightGray
                        )
                    }

                    // Shown only when showBadges is true, so the same wallpaper can drop this icon
                    // in one list and show it in another.
                    if (wallpaper.relation != null && showBadges) Icon(
                        painter = painterResource(Res.drawable.ic_relation),
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = Color.LightGray

                    )

                    // The selected-series marker reuses the premium drawable at 18dp.
                    if (isSelected && wallpaper.type == WallpaperType.Series) Icon(
                        painter = painterResource(Res.drawable.premium),
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = Color.LightGray

                    )

                }

            }

            // Pill for live wallpapers that are not premium. It is centred horizontally, sits 35dp
            // above the bottom edge and has a 60% black fill.
            if (!wallpaper.premium && wallpaper.type == WallpaperType.LiveWallpaper) Box(
                modifier = Modifier
                    .padding(bottom = 35.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(Color.Black.copy(alpha = 0.6f))
                    .align(Alignment.BottomCenter),
                contentAlignment = Alignment.TopStart
            ) {
                Row(
                    modifier = Modifier.padding(horizontal = 6.dp, vertical = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {

                    // The label is a fixed English string, not a resource.
                    Text("Free", color = Color.LightGray, fontSize = 12.sp, fontWeight = FontWeight.W100)
                    Icon(
                        painter = painterResource(Res.drawable.ic_free),
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = Color.LightGray

                    )
                }
            }
        }
    }
}

/**
 * Builds a two-layer tinted HazeStyle. isDark defaults to tint luminance below 0.5, and it selects
 * the dark or light pair of alphas. For example, a surface tint of luminance 0.8 gives isDark
 * false, so tintAlphaLight and secondTintAlphaLight are used.
 */
@Composable
fun hazeMaterial(
    tint: Color = MaterialTheme.colorScheme.surface,
    isDark: Boolean = tint.luminance() < 0.5f,
    background: Color = tint,
    blurRadius: Dp,
    noiseFactor: Float,
    tintAlphaLight: Float,
    secondTintAlphaLight: Float,
    tintAlphaDark: Float,
    secondTintAlphaDark: Float
): HazeStyle {
    // Arguments are positional, so their order must match the HazeStyle constructor. The first
    // layer blends with BlendMode.Color and the second with BlendMode.Luminosity. background is
    // wrapped in a HazeTint as the last argument.
    return HazeStyle(
        tint,
        listOf(
            HazeTint(tint.copy(alpha = if (isDark) tintAlphaDark else tintAlphaLight), BlendMode.Color),
            HazeTint(tint.copy(alpha = if (isDark) secondTintAlphaDark else secondTintAlphaLight), BlendMode.Luminosity)

        ),
        blurRadius,
        noiseFactor,
        HazeTint(background)
    )
}

/**
 * Fixes the blur radius at 50dp and the noise at 0.02, leaving only colours and alphas to the
 * caller. With the default black tint, luminance is 0, so isDark defaults to true.
 */
@Composable
fun trueAcrylicMaterial(
    tint: Color = Color.Black,
    background: Color = tint,
    isDark: Boolean = tint.luminance() < 0.5f,
    tintAlphaLight: Float,
    secondTintAlphaLight: Float,
    tintAlphaDark: Float,
    secondTintAlphaDark: Float,

    ): HazeStyle {

    return hazeMaterial(
        tint = tint,
        isDark = isDark,
        background = background,
        blurRadius = 50.dp,
        noiseFactor = 0.02f,
        tintAlphaLight = tintAlphaLight,
        secondTintAlphaLight = secondTintAlphaLight,
        tintAlphaDark = tintAlphaDark,
        secondTintAlphaDark = secondTintAlphaDark
    )
}

/**
 * Passes isDark explicitly, so hazeMaterial's luminance default is never used. In light mode the
 * first tint alpha is 0, so that layer adds no colour and only the luminosity layer at 0.85 shows.
 */
@Composable
fun trueBlur(
    isDark: Boolean = true
): HazeStyle {

    // hazeMaterial replaces the tint's alpha with copy, so in dark mode the 0.1 set here becomes
    // 0.15 on the first layer and 0.96 on the second. The 0.1 survives only where tint and
    // background are passed unchanged.
    return trueAcrylicMaterial(
        tint = if (isDark) Color(0x171717).copy(alpha = 0.1f) else Color(0xFCFCFC),
        background = if (isDark) Color(0x171717).copy(alpha = 0.1f) else Color(0xF9F9F9),
        isDark = isDark,
        tintAlphaLight = 0f,
        secondTintAlphaLight = 0.85f,
        tintAlphaDark = 0.15f,
        secondTintAlphaDark = 0.96f
    )
}
