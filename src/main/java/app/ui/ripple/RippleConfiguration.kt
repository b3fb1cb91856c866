/*
 * A ripple styling value whose defaults are Color.Unspecified and a null rippleAlpha.
 */
package app.ui.ripple

import androidx.compose.material.ripple.RippleAlpha
import androidx.compose.ui.graphics.Color

data class RippleConfiguration(
    val color: Color = Color.Unspecified,
    val rippleAlpha: RippleAlpha? = null
)
