package app.preview

import H.U_2
import H.X_2
import androidx.compose.foundation.layout.w_2
import androidx.compose.ui.d_2
import app.ui.ripple.b0_2
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.resources.icons.Res
import app.resources.icons.ic_original_image
import ui.AppText
import ui.about.AppTheme

/**
 * Label for the view-original button. What it shows depends only on domain.type.
 */
class ViewOriginalLabel(private val domain: WallpaperDomain) : (U_2, k0.m_2, Int) -> Unit {

    override fun invoke(rowScope: U_2, composer: k0.m_2, changed: Int) {
        // Same skip rule as the other contents: changed = 0x10 masks to 16 and may skip, while bit
        // 0x01 forces the body to run.
        if ((changed and 0x11) == 16 && composer.t()) {
            composer.A()
        } else {
            if (k0.p_2.J()) {
                k0.p_2.S(
                    -1031599039,
                    changed,
                    -1,
                    "sample.app.shared.features.preview.ImagePreviewScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ImagePreviewScreen.kt:1176)"
                )
            }
            // A UserGeneratedRemix shows only the 20 original icon, tinted with iconTint. Every
            // other type shows the "View Original" text and a 5 gap before the same icon.
            if (domain.type == WallpaperType.UserGeneratedRemix) {
                composer.T(832060845)
                b0_2.a(
                    zd.f_2.k(Res.drawable.ic_original_image, composer, 0),
                    null,
                    w_2.p(d_2.c, q1.h_2.k(20f)),
                    AppTheme.colors(composer, 6).iconTint,
                    composer,
                    432,
                    0
                )
                composer.H()
            } else {
                composer.T(832505912)
                AppText(
                    "View Original", null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    composer, 6, 0, 32766
                )
                val companion = d_2.c
                X_2.a(w_2.t(companion, q1.h_2.k(5f)), composer, 6)
                b0_2.a(
                    zd.f_2.k(Res.drawable.ic_original_image, composer, 0),
                    null,
                    w_2.p(companion, q1.h_2.k(20f)),
                    AppTheme.colors(composer, 6).iconTint,
                    composer,
                    432,
                    0
                )
                composer.H()
            }
            if (k0.p_2.J()) {
                k0.p_2.R()
            }
        }
    }
}
