/*
 * Draws a clickable component whose click reads the user from resultState. A signed-in user leads
 * to navigate("main") and any other user to onDismiss(); in both cases flagState is then written
 * false through setFlagState. The click lambda is stored in the composer and read back on later
 * passes.
 */
package home

import app.model.isSignedIn
import app.ui.ripple.j_2
import app.ui.ripple.l_2
import k0.B1_2
import k0.m_2
import k0.p_2
import k0.s0_2
import ui.about.AppTheme

internal class HomeNavigationButtonContent(
    private val resultState: B1_2,
    private val navigate: (String) -> Unit,
    private val onDismiss: () -> Unit,
    private val flagState: s0_2
) : Function2<m_2, Int, Unit> {

    override fun invoke(p1: m_2, p2: Int) {
        // When the low two bits of p2 equal 2 and p1.t() is true, only p1.A() runs and nothing is
        // drawn.
        if ((p2 and 3) == 2 && p1.t()) {
            p1.A()
        } else {
            if (p_2.J()) {
                p_2.S(
                    -762991918, p2, -1,
                    "com.example.shared.features.home.UnusedHomeScreen.<anonymous>.<anonymous> (HomeScreen.kt:198)"
                )
            }
            p1.T(-1296202570)
            // The click handler is rebuilt only when one of its inputs changed.
            val changed = p1.S(resultState) or p1.S(navigate) or p1.S(onDismiss) or p1.S(flagState)
            var onClick = p1.g()
            if (changed || onClick === m_2.a.a()) {
                onClick = {
                    navigateOrDismiss(navigate, onDismiss, resultState, flagState)
                }
                p1.J(onClick)
            }
            @Suppress("UNCHECKED_CAST")
            val onClickAction = onClick as () -> Unit
            p1.H()
            // Default mask 494: every argument except onClick, colors and content keeps its default.
            l_2.a(
                onClickAction, null, false, null,
                j_2.a.b(
                    AppTheme.colors(p1, 6).background,
                    AppTheme.colors(p1, 6).onSurface,
                    0L, 0L, p1, j_2.o shl 12, 12
                ),
                null, null, null, null, ComposableSingletons.getUpgradeButtonLambda(), p1, 805306368, 494
            )
            if (p_2.J()) {
                p_2.R()
            }
        }
    }

    private fun navigateOrDismiss(
        navigate: (String) -> Unit,
        onDismiss: () -> Unit,
        resultState: B1_2,
        flagState: s0_2
    ) {
        val user = readResultState(resultState).user
        if (isSignedIn(user)) {
            navigate("main")
        } else {
            onDismiss()
        }
        // Runs after either branch, so the flag is cleared on both paths. If navigate or onDismiss
        // throws, this line is not reached.
        setFlagState(flagState, false)
    }
}
