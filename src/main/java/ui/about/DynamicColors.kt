/*
 * Groups fourteen Compose colors into one immutable object and gives it value semantics, much as a
 * data class would. Two instances are equal, hash alike and print alike when every color matches.
 * equals and hashCode walk the colors in the same declaration order, so the two stay consistent
 * with each other.
 */
package ui.about

import androidx.compose.ui.graphics.Color

class DynamicColors(
    val tintedBackground: Color,
    val tintedSurface: Color,
    val tintedForeground: Color,
    val tintedHighlight: Color,
    val outline: Color,
    val outlineVariant: Color,
    val surface: Color,
    val onSurface: Color,
    val onSurfaceVariant: Color,
    val surfaceContainer: Color,
    val surfaceContainerLow: Color,
    val surfaceContainerLowest: Color,
    val surfaceContainerHigh: Color,
    val surfaceContainerHighest: Color,
) {
    /**
     * Compares all fourteen colors pairwise, and && stops at the first mismatch. Any argument that
     * is not a DynamicColors, including null, yields false.
     */
    override fun equals(other: Any?): Boolean = other is DynamicColors &&
        tintedBackground == other.tintedBackground && tintedSurface == other.tintedSurface &&
        tintedForeground == other.tintedForeground && tintedHighlight == other.tintedHighlight &&
        outline == other.outline && outlineVariant == other.outlineVariant &&
        surface == other.surface && onSurface == other.onSurface &&
        onSurfaceVariant == other.onSurfaceVariant && surfaceContainer == other.surfaceContainer &&
        surfaceContainerLow == other.surfaceContainerLow && surfaceContainerLowest == other.surfaceContainerLowest &&
        surfaceContainerHigh == other.surfaceContainerHigh && surfaceContainerHighest == other.surfaceContainerHighest

    /**
     * Folds each color's hash in the same order that equals checks them, multiplying the running
     * total by 31 before adding the next hash, so equal instances hash equally. Int overflow
     * simply wraps.
     */
    override fun hashCode(): Int {
        var result = tintedBackground.hashCode()
        // With first two hashes a and b, result here becomes 31*a + b, and each later step repeats
        // that pattern.
        result = 31 * result + tintedSurface.hashCode()
        result = 31 * result + tintedForeground.hashCode()
        result = 31 * result + tintedHighlight.hashCode()
        result = 31 * result + outline.hashCode()
        result = 31 * result + outlineVariant.hashCode()
        result = 31 * result + surface.hashCode()
        result = 31 * result + onSurface.hashCode()
        result = 31 * result + onSurfaceVariant.hashCode()
        result = 31 * result + surfaceContainer.hashCode()
        result = 31 * result + surfaceContainerLow.hashCode()
        result = 31 * result + surfaceContainerLowest.hashCode()
        result = 31 * result + surfaceContainerHigh.hashCode()
        result = 31 * result + surfaceContainerHighest.hashCode()
        return result
    }

    /**
     * Names every color in declaration order, each printed through Color's own toString.
     */
    override fun toString(): String = "DynamicColors(tintedBackground=$tintedBackground, " +
        "tintedSurface=$tintedSurface, tintedForeground=$tintedForeground, " +
        "tintedHighlight=$tintedHighlight, outline=$outline, outlineVariant=$outlineVariant, " +
        "surface=$surface, onSurface=$onSurface, onSurfaceVariant=$onSurfaceVariant, " +
        "surfaceContainer=$surfaceContainer, surfaceContainerLow=$surfaceContainerLow, " +
        "surfaceContainerLowest=$surfaceContainerLowest, surfaceContainerHigh=$surfaceContainerHigh, " +
        "surfaceContainerHighest=$surfaceContainerHighest)"
}
