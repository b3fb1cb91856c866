package app.preview

import A.f_2
import D0.g1_2
import androidx.compose.ui.d_2
import app.ui.ripple.d0_2
import k0.B1_2
import app.model.WallpaperDomain
import s0.c_2
import ui.about.AppTheme

class VisibilityContent(
    private val component: WallpaperPreviewComponent,
    private val domain: WallpaperDomain,
    private val switchState: B1_2
) : (f_2, k0.m_2, Int) -> Unit {

    override fun invoke(animatedVisibilityScope: f_2, composer: k0.m_2, changed: Int) {
        if (k0.p_2.J()) {
            k0.p_2.S(
                1193802433,
                changed,
                -1,
                "sample.app.shared.features.preview.ImagePreviewScreen.<anonymous>.<anonymous>.<anonymous> (ImagePreviewScreen.kt:983)"
            )
        }
        val cardDefaults = g0.n_2.a
        val theme = AppTheme
        // The card background is the theme's cardBackground at 70% alpha, and content uses the
        // theme's contentColor.
        val cardColors: g0.m_2 = cardDefaults.b(
            g1_2.l(theme.colors(composer, 6).cardBackground, 0.7f, 0.0f, 0.0f, 0.0f, 14, null),
            theme.colors(composer, 6).contentColor,
            0L,
            0L,
            composer,
            g0.n_2.b shl 12,
            12
        )
        val companion = d_2.c
        val borderWidth = q1.h_2.k(1f)
        // The border is 1 wide and drawn at 40% alpha.
        val borderColor = g1_2.l(d0_2.a.a(composer, d0_2.b).z(), 0.4f, 0.0f, 0.0f, 0.0f, 14, null)
        // One 24 radius shapes both the border and the card, so the border follows the card's
        // corners. Change both together.
        val cornerRadius = 24f
        // The key -288821361 is the same one ImageCardContent reports to k0.p_2.S.
        g0.p_2.a(
            C.g_2.f(companion, borderWidth, borderColor, P.g_2.c(q1.h_2.k(cornerRadius))),
            P.g_2.c(q1.h_2.k(cornerRadius)),
            cardColors,
            null,
            null,
            c_2.e(-288821361, true, ImageCardContent(component, domain, switchState), composer, 54),
            composer,
            196608,
            24
        )
        if (k0.p_2.J()) {
            k0.p_2.R()
        }
    }
}
