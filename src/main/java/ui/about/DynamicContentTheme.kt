package ui.about

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.material3.darkColorScheme
import coil3.ImageLoader

/**
 * Without a provider (no screen provides one yet) this reads a state of the app's own dark colours,
 * see missingDynamicColorState.
 */
val LocalDynamicColorState: ProvidableCompositionLocal<DynamicColorState> = compositionLocalOf { missingDynamicColorState() }

@Composable
fun rememberDynamicColorState(
    palette0: Long = AppTheme.colors.secondaryContainer.argb,
    palette1: Long = AppTheme.colors.secondary.argb,
    palette2: Long = AppTheme.colors.primary.argb,
    palette3: Long = AppTheme.colorScheme.primaryContainer.argb,
    palette4: Long = AppTheme.colors.outline.argb,
    palette5: Long = AppTheme.colorScheme.outlineVariant.argb,
    palette6: Long = AppTheme.colors.surface.argb,
    palette7: Long = AppTheme.colors.onSurface.argb,
    palette8: Long = AppTheme.colorScheme.onSurfaceVariant.argb,
    palette9: Long = AppTheme.colorScheme.surfaceContainer.argb,
    palette10: Long = AppTheme.colorScheme.surfaceContainerLow.argb,
    palette11: Long = AppTheme.colorScheme.surfaceContainerLowest.argb,
    palette12: Long = AppTheme.colorScheme.surfaceContainerHigh.argb,
    palette13: Long = AppTheme.colorScheme.surfaceContainerHighest.argb,
    imageLoader: ImageLoader,
): DynamicColorState {
    val context = LocalContext.current
    // Init runs only when nothing is saved yet, so later changes to the palette arguments do not
    // rebuild an existing state.
    return rememberSaveable(
        saver = DynamicColorState.Saver,
        init = {
            createDynamicColorState(
                palette0, palette1, palette2, palette3, palette4, palette5, palette6, palette7,
                palette8, palette9, palette10, palette11, palette12, palette13
            )
        }
    ).apply {
        // This runs on every recomposition, including after a restore from the Saver, because the
        // image loader and context are never passed to the constructor and so are not part of the
        // saved state.
        attachImageLoader(
            imageLoader = imageLoader,
            platformContext = context
        )
    }
}

private fun createDynamicColorState(
    palette0: Long,
    palette1: Long,
    palette2: Long,
    palette3: Long,
    palette4: Long,
    palette5: Long,
    palette6: Long,
    palette7: Long,
    palette8: Long,
    palette9: Long,
    palette10: Long,
    palette11: Long,
    palette12: Long,
    palette13: Long,
): DynamicColorState = DynamicColorState(
    defaultTintedBackground = Color(palette0),
    defaultTintedSurface = Color(palette1),
    defaultTintedForeground = Color(palette2),
    defaultTintedHighlight = Color(palette3),
    defaultOutline = Color(palette4),
    defaultOutlineVariant = Color(palette5),
    defaultSurface = Color(palette6),
    defaultOnSurface = Color(palette7),
    defaultOnSurfaceVariant = Color(palette8),
    defaultSurfaceContainer = Color(palette9),
    defaultSurfaceContainerLow = Color(palette10),
    defaultSurfaceContainerLowest = Color(palette11),
    defaultSurfaceContainerHigh = Color(palette12),
    defaultSurfaceContainerHighest = Color(palette13),
)

@Composable
fun dynamicContentTheme(
    dynamicColorState: DynamicColorState,
    content: @Composable () -> Unit,
) {

    // Only the roles the app's palette shares with the state are replaced. Every other field is kept
    // from the palette already in effect; the content also reads the state itself (LocalDynamicColorState).
    val palette = AppTheme.colors.copy(
        outline = dynamicColorState.outline,
        surface = dynamicColorState.surface,
        onSurface = dynamicColorState.onSurface,
    )

    AppTheme(
        palette = palette,
        content = { CompositionLocalProvider(LocalDynamicColorState provides dynamicColorState, content) }
    )

}

private fun missingDynamicColorState(): DynamicColorState {
    // Nothing provides a state yet: the app's own dark colours (its palette and Material scheme) stand in.
    val scheme = darkColorScheme()
    return createDynamicColorState(
        defaultDarkColors.secondaryContainer.argb,
        defaultDarkColors.secondary.argb,
        defaultDarkColors.primary.argb,
        scheme.primaryContainer.argb,
        defaultDarkColors.outline.argb,
        scheme.outlineVariant.argb,
        defaultDarkColors.surface.argb,
        defaultDarkColors.onSurface.argb,
        scheme.onSurfaceVariant.argb,
        scheme.surfaceContainer.argb,
        scheme.surfaceContainerLow.argb,
        scheme.surfaceContainerLowest.argb,
        scheme.surfaceContainerHigh.argb,
        scheme.surfaceContainerHighest.argb,
    )
}

/**
 * No clamping is done, so 0.25 gives 0.75, while 1.5 gives -0.5.
 */
fun invertFraction(fraction: Float): Float {
    return 1.0f - fraction
}

/** A colour as the ARGB Long the palette parameters take. */
private val Color.argb: Long get() = toArgb().toLong()
