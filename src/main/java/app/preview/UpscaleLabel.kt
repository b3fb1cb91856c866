package app.preview

import H.U_2
import H.X_2
import androidx.compose.foundation.layout.w_2
import androidx.compose.ui.d_2
import app.generation.LoadState
import app.ui.ripple.b0_2
import app.resources.icons.Res
import app.resources.icons.ic_upscale
import ui.AppText

class UpscaleLabel(private val isUpscaled: Boolean) : (U_2, LoadState, k0.m_2, Int) -> Unit {

    override fun invoke(rowScope: U_2, state: LoadState, composer: k0.m_2, changed: Int) {
        var dirty = changed
        // When bits 0x30 are clear, the state bits are set here: 32 if composer.S(state) is true,
        // else 16. Example: changed = 0 with S returning false gives dirty = 16.
        if ((dirty and 0x30) == 0) {
            dirty = dirty or (if (composer.S(state)) 32 else 16)
        }
        // The body is skipped only when 0x80 and 0x10 are set and 0x01 is clear, for example dirty
        // = 0x90. With dirty = 0x20, 0x20 and 0x91 = 0, so the body runs.
        if ((dirty and 0x91) == 144 && composer.t()) {
            composer.A()
        } else {
            if (k0.p_2.J()) {
                k0.p_2.S(
                    -1888941490,
                    dirty,
                    -1,
                    "sample.app.shared.features.preview.ImagePreviewScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ImagePreviewScreen.kt:1132)"
                )
            }
            // While loading, only the text shows. Otherwise an upscaled image shows just the 20
            // icon, and one not yet upscaled shows the text, a 5 gap, then the icon.
            if (state == LoadState.Loading) {
                composer.T(829648828)
                AppText(
                    "Upscaling", null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                    composer, 6, 0, 32766
                )
                composer.H()
            } else {
                composer.T(829918280)
                if (isUpscaled) {
                    composer.T(829955480)
                    b0_2.a(
                        zd.f_2.k(Res.drawable.ic_upscale, composer, 0),
                        null,
                        w_2.p(d_2.c, q1.h_2.k(20f)),
                        0L,
                        composer,
                        432,
                        8
                    )
                    composer.H()
                } else {
                    composer.T(830358201)
                    AppText(
                        "Upscale", null, 0L, null, null, null, 0L, null, null, 0L, 0, false, 0, 0, null,
                        composer, 6, 0, 32766
                    )
                    val companion = d_2.c
                    X_2.a(w_2.t(companion, q1.h_2.k(5f)), composer, 6)
                    b0_2.a(
                        zd.f_2.k(Res.drawable.ic_upscale, composer, 0),
                        null,
                        w_2.p(companion, q1.h_2.k(20f)),
                        0L,
                        composer,
                        432,
                        8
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
}
