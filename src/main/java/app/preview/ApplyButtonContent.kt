package app.preview

import C.L_2
import D0.h1_2
import H.U_2
import H.X_2
import Y.c_2
import androidx.compose.foundation.layout.w_2
import androidx.compose.ui.d_2
import app.generation.LoadState
import app.generation.LockState
import app.ui.ripple.b0_2
import app.ui.ripple.u0_2
import app.ui.ripple.w1_2
import app.ui.ripple.z_2
import k0.B1_2
import resources.Res
import resources.doneIcon
import resources.lockIcon
import ui.AppText
import ui.about.AppTheme

/**
 * Content of the apply button. While options are shown it is a close icon. Otherwise it is a label
 * for the current load state, with a lock marker while idle.
 */
class ApplyButtonContent(
    private val component: WallpaperPreviewComponent,
    private val lockState: LockState,
    private val optionsState: B1_2
) : (U_2, LoadState, k0.m_2, Int) -> Unit {

    override fun invoke(rowScope: U_2, state: LoadState, composer: k0.m_2, changed: Int) {
        var dirty = changed
        // Same dirty rule as UpscaleLabel: clear 0x30 bits become 32 when composer.S(state) is
        // true, else 16. Skipping needs 0x80 and 0x10 set and 0x01 clear.
        if ((dirty and 0x30) == 0) {
            dirty = dirty or (if (composer.S(state)) 32 else 16)
        }
        if ((dirty and 0x91) == 144 && composer.t()) {
            composer.A()
        } else {
            if (k0.p_2.J()) {
                k0.p_2.S(
                    -1375222908,
                    dirty,
                    -1,
                    "sample.app.shared.features.preview.ImagePreviewScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ImagePreviewScreen.kt:1347)"
                )
            }
            // Options visibility wins over state. While options are shown, every load state,
            // Loading included, renders only the close icon.
            if (isOptionsVisible(optionsState)) {
                composer.T(1063600123)
                val closeIcon: J0.d_2 = b0.d_2.a(c_2.a.a())
                val clipped: d_2 = A0.f_2.a(d_2.c, P.g_2.c(q1.h_2.k(6f)))
                composer.T(1835436613)
                val invalid = composer.l(component)
                val component = component
                // The close lambda is rebuilt only when component changes or nothing is stored
                // yet. It captures the local copy.
                var onClick = composer.g()
                if (invalid || onClick === k0.m_2.a.a()) {
                    onClick = { hideOptions(component) }
                    composer.J(onClick)
                }
                @Suppress("UNCHECKED_CAST")
                val onClickAction = onClick as () -> Unit
                composer.H()
                b0_2.b(
                    closeIcon,
                    null,
                    androidx.compose.foundation.b_2.d(clipped, false, null, null, onClickAction, 7, null),
                    0L,
                    composer,
                    48,
                    8
                )
                composer.H()
            } else {
                composer.T(1064281968)
                if (state == LoadState.Idle) {
                    composer.T(1064333583)
                    AppText(
                        "Apply", null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 6, 0, 32766
                    )
                    // The lock marker after "Apply" depends on the lock state. Error shows a
                    // warning glyph, Locked a 16 lock icon, Unlocked nothing, and any other state
                    // a 16 progress indicator. Each visible marker has a 5 gap before it.
                    val lock = lockState
                    if (lock is LockState.Error) {
                        composer.T(1064504982)
                        X_2.a(w_2.t(d_2.c, q1.h_2.k(5f)), composer, 6)
                        w1_2.b(
                            "\u26a0\ufe0f", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                            null, null, composer, 6, 0, 131070
                        )
                        composer.H()
                    } else {
                        // The Locked, Unlocked and fallback branches each open a group with
                        // composer.T, and all three share the composer.H below.
                        if (lock == LockState.Locked) {
                            composer.T(1064795948)
                            val companion = d_2.c
                            X_2.a(w_2.t(companion, q1.h_2.k(5f)), composer, 6)
                            b0_2.a(
                                zd.f_2.k(Res.drawable.lockIcon, composer, 0),
                                "Locked",
                                w_2.p(companion, q1.h_2.k(16f)),
                                0L,
                                composer,
                                432,
                                8
                            )
                        } else if (lock == LockState.Unlocked) {
                            // Unlocked opens an empty group so the shared composer.H below still
                            // has a match.
                            composer.T(1835482722)
                        } else {
                            composer.T(1065466757)
                            val companion = d_2.c
                            X_2.a(w_2.t(companion, q1.h_2.k(5f)), composer, 6)
                            val indicatorModifier: d_2 = w_2.p(companion, q1.h_2.k(16f))
                            val strokeWidth = q1.h_2.k(2f)
                            u0_2.b(
                                indicatorModifier,
                                AppTheme.colors(composer, 6).contentColor,
                                strokeWidth,
                                0L,
                                0,
                                composer,
                                390,
                                24
                            )
                        }
                        composer.H()
                    }
                    composer.H()
                } else if (state == LoadState.Loading) {
                    // Loading shows only a 20 progress indicator with stroke 2 and no text.
                    composer.T(1066152880)
                    val indicatorModifier: d_2 = w_2.p(d_2.c, q1.h_2.k(20f))
                    val strokeWidth = q1.h_2.k(2f)
                    u0_2.b(
                        indicatorModifier,
                        AppTheme.colors(composer, 6).contentColor,
                        strokeWidth,
                        0L,
                        0,
                        composer,
                        390,
                        24
                    )
                    composer.H()
                } else if (state != LoadState.Success) {
                    // A state other than Idle, Loading, Success or Error throws. Its group is
                    // opened and closed first, so every T still has a matching H.
                    if (state !is LoadState.Error) {
                        composer.T(1835448138)
                        composer.H()
                        throw NoWhenBranchMatchedException()
                    }
                    // Error shows a fixed message, and the error's details are not displayed.
                    composer.T(1067530799)
                    w1_2.b(
                        "Failed to apply", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, null, composer, 6, 0, 131070
                    )
                    composer.H()
                } else {
                    // Success shows "Applied" followed by the done icon, tinted with contentColor
                    // and set 5 from the text.
                    composer.T(1066632264)
                    w1_2.b(
                        "Applied", null, 0L, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0,
                        null, null, composer, 6, 0, 131070
                    )
                    val iconModifier: d_2 = androidx.compose.foundation.layout.s_2.m(
                        d_2.c,
                        q1.h_2.k(5f),
                        0.0f,
                        0.0f,
                        0.0f,
                        14,
                        null
                    )
                    L_2.a(
                        zd.f_2.k(Res.drawable.doneIcon, composer, 0),
                        "Done",
                        iconModifier,
                        null,
                        null,
                        0.0f,
                        h1_2.a_2.c(
                            h1_2.b,
                            z_2.c(AppTheme.colors(composer, 6).contentColor, composer, 0),
                            0,
                            2,
                            null
                        ),
                        composer,
                        432,
                        56
                    )
                    composer.H()
                }
                composer.H()
            }
            if (k0.p_2.J()) {
                k0.p_2.R()
            }
        }
    }

    companion object {
        /**
         * Used by the close icon. It only hides the options.
         */
        fun hideOptions(component: WallpaperPreviewComponent) {
            component.setOptionsVisible(false)
        }
    }
}
