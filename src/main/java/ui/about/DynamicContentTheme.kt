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

/**
 * Each default reads the active AppTheme, but only the first composition's values count: later
 * changes to these arguments do not alter a state that was already created or restored.
 */
@Composable
fun rememberDynamicColorState(
    tintedBackground: Long = AppTheme.colors.secondaryContainer.argb,
    tintedSurface: Long = AppTheme.colors.secondary.argb,
    tintedForeground: Long = AppTheme.colors.primary.argb,
    tintedHighlight: Long = AppTheme.colorScheme.primaryContainer.argb,
    outline: Long = AppTheme.colors.outline.argb,
    outlineVariant: Long = AppTheme.colorScheme.outlineVariant.argb,
    surface: Long = AppTheme.colors.surface.argb,
    onSurface: Long = AppTheme.colors.onSurface.argb,
    onSurfaceVariant: Long = AppTheme.colorScheme.onSurfaceVariant.argb,
    surfaceContainer: Long = AppTheme.colorScheme.surfaceContainer.argb,
    surfaceContainerLow: Long = AppTheme.colorScheme.surfaceContainerLow.argb,
    surfaceContainerLowest: Long = AppTheme.colorScheme.surfaceContainerLowest.argb,
    surfaceContainerHigh: Long = AppTheme.colorScheme.surfaceContainerHigh.argb,
    surfaceContainerHighest: Long = AppTheme.colorScheme.surfaceContainerHighest.argb,
    imageLoader: ImageLoader,
): DynamicColorState {
    // Read during composition because LocalContext is only available there; it is handed to
    // attachImageLoader below together with the loader.
    val context = LocalContext.current
    // The init lambda runs only when no saved value exists; after a configuration change or
    // process restore, DynamicColorState.Saver rebuilds the state and the colour arguments are
    // ignored.
    return rememberSaveable(
        saver = DynamicColorState.Saver,
        init = {
            createDynamicColorState(
                tintedBackground, tintedSurface, tintedForeground, tintedHighlight, outline, outlineVariant, surface, onSurface,
                onSurfaceVariant, surfaceContainer, surfaceContainerLow, surfaceContainerLowest, surfaceContainerHigh, surfaceContainerHighest
            )
        }
    ).apply {
        // The apply block runs on every recomposition, not just at creation, so a fresh or
        // restored state is given the current loader and context each time.
        attachImageLoader(
            imageLoader = imageLoader,
            platformContext = context
        )
    }
}

/**
 * Each Long becomes a Color again, so a default that went through toArgb comes back in sRGB. For
 * example, a palette colour in another colour space is stored as its sRGB conversion. Argument
 * order matters because every parameter is a Long and the callers pass them by position.
 */
private fun createDynamicColorState(
    tintedBackground: Long,
    tintedSurface: Long,
    tintedForeground: Long,
    tintedHighlight: Long,
    outline: Long,
    outlineVariant: Long,
    surface: Long,
    onSurface: Long,
    onSurfaceVariant: Long,
    surfaceContainer: Long,
    surfaceContainerLow: Long,
    surfaceContainerLowest: Long,
    surfaceContainerHigh: Long,
    surfaceContainerHighest: Long,
): DynamicColorState = DynamicColorState(
    defaultTintedBackground = Color(tintedBackground),
    defaultTintedSurface = Color(tintedSurface),
    defaultTintedForeground = Color(tintedForeground),
    defaultTintedHighlight = Color(tintedHighlight),
    defaultOutline = Color(outline),
    defaultOutlineVariant = Color(outlineVariant),
    defaultSurface = Color(surface),
    defaultOnSurface = Color(onSurface),
    defaultOnSurfaceVariant = Color(onSurfaceVariant),
    defaultSurfaceContainer = Color(surfaceContainer),
    defaultSurfaceContainerLow = Color(surfaceContainerLow),
    defaultSurfaceContainerLowest = Color(surfaceContainerLowest),
    defaultSurfaceContainerHigh = Color(surfaceContainerHigh),
    defaultSurfaceContainerHighest = Color(surfaceContainerHighest),
)

/**
 * The palette and the state come from the same object, so outline, surface and onSurface in the
 * nested AppTheme match what the content reads from LocalDynamicColorState.
 */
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

    // The provider sits inside AppTheme, so the content sees both the overridden palette and the
    // state it was built from.
    AppTheme(
        palette = palette,
        content = { CompositionLocalProvider(LocalDynamicColorState provides dynamicColorState, content) }
    )

}

/**
 * The colours come from two sources. Outline, surface, onSurface and the three tinted roles are
 * taken from defaultDarkColors. Highlight, outlineVariant, onSurfaceVariant and the five container
 * roles come from the baseline darkColorScheme(), not from whatever scheme is currently active.
 */
private fun missingDynamicColorState(): DynamicColorState {
    // Nothing provides a state yet: the app's own dark colours (its palette and Material scheme) stand in.
    val scheme = darkColorScheme()
    // These are positional and must follow createDynamicColorState's parameter order: tinted
    // background, surface, foreground, highlight, then outline and the surface roles.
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
 * Mirrors a fraction about 0.5, with no clamping. For example, 0.25 gives 0.75 and 1.5 gives -0.5.
 */
fun invertFraction(fraction: Float): Float {
    return 1.0f - fraction
}

/** A colour as the ARGB Long the palette parameters take. */
private val Color.argb: Long get() = toArgb().toLong()
