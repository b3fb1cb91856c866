/*
 * Draws a clickable component, coloured from AppTheme, whose click writes false through
 * setFlagState for the flagState this class holds, and keeps the click lambda in the composer
 * across passes.
 */
package home

import app.ui.ripple.j_2
import app.ui.ripple.l_2
import k0.m_2
import k0.p_2
import k0.s0_2
import ui.about.AppTheme

internal class HomeDismissButtonContent(private val flagState: s0_2) :
    Function2<m_2, Int, Unit> {

    override fun invoke(p1: m_2, p2: Int) {
        // When the low two bits of p2 equal 2 and p1.t() is true, only p1.A() runs and nothing is
        // drawn on this pass.
        if ((p2 and 3) == 2 && p1.t()) {
            p1.A()
        } else {
            if (p_2.J()) {
                p_2.S(
                    206281744, p2, -1,
                    "com.example.shared.features.home.UnusedHomeScreen.<anonymous>.<anonymous> (HomeScreen.kt:235)"
                )
            }
            p1.T(-1296150614)
            // The click handler is rebuilt only when the flag state changed.
            val changed = p1.S(flagState)
            var onClick = p1.g()
            if (changed || onClick === m_2.a.a()) {
                onClick = {
                    dismissOnClick(flagState)
                }
                p1.J(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onClickAction = onClick as () -> Unit
            p1.H()
            // Mask 13 is binary 1101: the first, third and fourth colour arguments, exactly the
            // ones passed as 0L. Mask 494 matches the one in HomeNavigationButtonContent.
            l_2.c(
                onClickAction, null, false, null,
                j_2.a.t(0L, AppTheme.colors(p1, 6).onSurface, 0L, 0L, p1, j_2.o shl 12, 13),
                null, null, null, null, ComposableSingletons.getDismissButtonLambda(), p1, 805306368, 494
            )
            if (p_2.J()) {
                p_2.R()
            }
        }
    }

    private fun dismissOnClick(flagState: s0_2) {
        setFlagState(flagState, false)
    }
}
