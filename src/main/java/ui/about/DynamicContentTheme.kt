package ui.about

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ProvidableCompositionLocal
import androidx.compose.runtime.compositionLocalOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.platform.LocalContext
import r4.r_2

/**
 * Reading this without a provider throws a NullPointerException, so callers must provide a state
 * first.
 */
val LocalDynamicColorState: ProvidableCompositionLocal<DynamicColorState> = compositionLocalOf { missingDynamicColorState() }

@Composable
fun rememberDynamicColorState(
    palette0: Long = AppTheme.palette.palette0,
    palette1: Long = AppTheme.palette.palette1,
    palette2: Long = AppTheme.palette.palette2,
    palette3: Long = AppTheme.palette.palette3,
    palette4: Long = AppTheme.palette.palette4,
    palette5: Long = AppTheme.palette.palette5,
    palette6: Long = AppTheme.palette.palette6,
    palette7: Long = AppTheme.palette.palette7,
    palette8: Long = AppTheme.palette.palette8,
    palette9: Long = AppTheme.palette.palette9,
    palette10: Long = AppTheme.palette.palette10,
    palette11: Long = AppTheme.palette.palette11,
    palette12: Long = AppTheme.palette.palette12,
    palette13: Long = AppTheme.palette.palette13,
    imageLoader: r_2,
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
        setup(
            imageLoader = imageLoader,
            context = context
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
    palette0 = palette0,
    palette1 = palette1,
    palette2 = palette2,
    palette3 = palette3,
    palette4 = palette4,
    palette5 = palette5,
    palette6 = palette6,
    palette7 = palette7,
    palette8 = palette8,
    palette9 = palette9,
    palette10 = palette10,
    palette11 = palette11,
    palette12 = palette12,
    palette13 = palette13,
)

@Composable
fun dynamicContentTheme(
    dynamicColorState: DynamicColorState,
    content: @Composable () -> Unit,
) {

    // Only the computed entries are replaced. Every other field is kept from the palette already
    // in effect.
    val palette = AppTheme.palette.copy(
        computedPalette0 = dynamicColorState.color0,
        computedPalette1 = dynamicColorState.color1,
        computedPalette2 = dynamicColorState.color2,
        computedPalette3 = dynamicColorState.color3,
        computedPalette4 = dynamicColorState.color4,
        computedPalette5 = dynamicColorState.color5,
        computedPalette6 = dynamicColorState.color6,
        computedPalette7 = dynamicColorState.color7,
        computedPalette8 = dynamicColorState.color8,
        computedPalette9 = dynamicColorState.color9,
        computedPalette10 = dynamicColorState.color10,
        computedPalette11 = dynamicColorState.color11,
        computedPalette12 = dynamicColorState.color12,
        computedPalette13 = dynamicColorState.color13,
    )

    appTheme(
        palette = palette,
        content = content
    )

}

private fun missingDynamicColorState(): DynamicColorState {
    throw NullPointerException("Please provide a dynamic color state")
}

/**
 * No clamping is done, so 0.25 gives 0.75, while 1.5 gives -0.5.
 */
fun invertFraction(fraction: Float): Float {
    return 1.0f - fraction
}
