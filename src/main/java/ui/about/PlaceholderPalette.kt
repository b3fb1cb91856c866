/*
 * Holds sixteen colors, each in its own Compose snapshot state, and exposes them as read-only
 * properties; copy builds a new palette from the current values with any subset replaced. Because
 * the getters read state values, a composable or snapshot observer that reads one color is tracked
 * as depending on that slot alone.
 */
package ui.about

import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.structuralEqualityPolicy
import androidx.compose.ui.graphics.Color

/**
 * Constructor parameters are not properties; each one initializes one state slot below, and the
 * same-named getter reads that slot back, so colorN passed in is colorN read out.
 */
class PlaceholderPalette(
    color0: Color,
    color1: Color,
    color2: Color,
    color3: Color,
    color4: Color,
    color5: Color,
    color6: Color,
    color7: Color,
    color8: Color,
    color9: Color,
    color10: Color,
    color11: Color,
    color12: Color,
    color13: Color,
    color14: Color,
    color15: Color,
) {
    /**
     * structuralEqualityPolicy makes a write of an equal Color count as no change, so readers are
     * not invalidated by it; Color is an inline value class, so equality compares its packed
     * value.
     */
    private val palette0 = mutableStateOf(
        color0,
        structuralEqualityPolicy(),
    )
    private val palette1 = mutableStateOf(
        color1,
        structuralEqualityPolicy(),
    )
    private val palette2 = mutableStateOf(
        color2,
        structuralEqualityPolicy(),
    )
    private val palette3 = mutableStateOf(
        color3,
        structuralEqualityPolicy(),
    )
    private val palette4 = mutableStateOf(
        color4,
        structuralEqualityPolicy(),
    )
    private val palette5 = mutableStateOf(
        color5,
        structuralEqualityPolicy(),
    )
    private val palette6 = mutableStateOf(
        color6,
        structuralEqualityPolicy(),
    )
    private val palette7 = mutableStateOf(
        color7,
        structuralEqualityPolicy(),
    )
    private val palette8 = mutableStateOf(
        color8,
        structuralEqualityPolicy(),
    )
    private val palette9 = mutableStateOf(
        color9,
        structuralEqualityPolicy(),
    )
    private val palette10 = mutableStateOf(
        color10,
        structuralEqualityPolicy(),
    )
    private val palette11 = mutableStateOf(
        color11,
        structuralEqualityPolicy(),
    )
    private val palette12 = mutableStateOf(
        color12,
        structuralEqualityPolicy(),
    )
    private val palette13 = mutableStateOf(
        color13,
        structuralEqualityPolicy(),
    )
    private val palette14 = mutableStateOf(
        color14,
        structuralEqualityPolicy(),
    )
    private val palette15 = mutableStateOf(
        color15,
        structuralEqualityPolicy(),
    )

    /**
     * Reads palette0.value on every access instead of caching it, so the current slot value is
     * returned and, inside composition, a read of that slot is registered.
     */
    val color0: Color
        get() = palette0.value
    val color1: Color
        get() = palette1.value
    val color2: Color
        get() = palette2.value
    val color3: Color
        get() = palette3.value
    val color4: Color
        get() = palette4.value
    val color5: Color
        get() = palette5.value
    val color6: Color
        get() = palette6.value
    val color7: Color
        get() = palette7.value
    val color8: Color
        get() = palette8.value
    val color9: Color
        get() = palette9.value
    val color10: Color
        get() = palette10.value
    val color11: Color
        get() = palette11.value
    val color12: Color
        get() = palette12.value
    val color13: Color
        get() = palette13.value
    val color14: Color
        get() = palette14.value
    val color15: Color
        get() = palette15.value

    /**
     * Each default is read from this palette at call time, so p.copy(color3 = x) yields a palette
     * equal to p in every slot but color3; the result owns new state objects that are not shared
     * with this palette.
     */
    fun copy(
        color0: Color = this.color0,
        color1: Color = this.color1,
        color2: Color = this.color2,
        color3: Color = this.color3,
        color4: Color = this.color4,
        color5: Color = this.color5,
        color6: Color = this.color6,
        color7: Color = this.color7,
        color8: Color = this.color8,
        color9: Color = this.color9,
        color10: Color = this.color10,
        color11: Color = this.color11,
        color12: Color = this.color12,
        color13: Color = this.color13,
        color14: Color = this.color14,
        color15: Color = this.color15,
    ): PlaceholderPalette = PlaceholderPalette(
        color0,
        color1,
        color2,
        color3,
        color4,
        color5,
        color6,
        color7,
        color8,
        color9,
        color10,
        color11,
        color12,
        color13,
        color14,
        color15,
    )
}
