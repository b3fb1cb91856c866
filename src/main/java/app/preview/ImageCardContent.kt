package app.preview

import H.V_2
import H.k_2
import S0.F_2
import androidx.compose.foundation.layout.s_2
import androidx.compose.ui.d_2
import app.ui.ripple.a0_2
import k0.B1_2
import k0.G1_2
import k0.y_2
import app.model.WallpaperDomain
import app.resources.icons.Res
import app.resources.icons.ic_home_outline
import app.resources.icons.ic_lock
import app.resources.icons.ic_original_image
import app.resources.icons.ic_device
import ui.ApplyTarget

/**
 * Row of four target buttons inside the card. Each tap hides the options and applies this
 * wallpaper to the target at the same position.
 */
class ImageCardContent(
    private val component: WallpaperPreviewComponent,
    private val domain: WallpaperDomain,
    private val switchState: B1_2
) : (k_2, k0.m_2, Int) -> Unit {

    override fun invoke(columnScope: k_2, composer: k0.m_2, changed: Int) {
        // Skip mask example: changed = 0x10 gives 0x10 and 0x11 = 16, so when composer.t() is true
        // the body is skipped through composer.A(). Any value with bit 0x01 set always runs the
        // body.
        if ((changed and 0x11) == 16 && composer.t()) {
            composer.A()
        } else {
            if (k0.p_2.J()) {
                k0.p_2.S(
                    -288821361,
                    changed,
                    -1,
                    "sample.app.shared.features.preview.ImagePreviewScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ImagePreviewScreen.kt:1000)"
                )
            }
            val verticalAlignment: w0.c_2.c_3 = w0.c_2.a.i()
            val arrangement = androidx.compose.foundation.layout.c_2.a
            // The same 8 sets both the gap between buttons and the padding around the row.
            val spacing = 8f
            val horizontalArrangement = arrangement.o(q1.h_2.k(spacing))
            val modifier: d_2 = s_2.i(d_2.c, q1.h_2.k(spacing))
            // Row layout node, emitted inline
            val measurePolicy: F_2 =
                androidx.compose.foundation.layout.t_2.b(horizontalArrangement, verticalAlignment, composer, 54)
            val compositeKeyHash = k0.j_2.a(composer, 0)
            val localMap: y_2 = composer.E()
            val materializedModifier: d_2 = androidx.compose.ui.c_2.e(composer, modifier)
            val nodeCompanion = U0.g_2.O
            val factory = nodeCompanion.a()
            if (composer.u() !is k0.f_2) {
                k0.j_2.c()
            }
            composer.s()
            if (composer.n()) {
                composer.x(factory)
            } else {
                composer.G()
            }
            val updater: k0.m_2 = G1_2.a(composer)
            G1_2.b(updater, measurePolicy, nodeCompanion.c())
            G1_2.b(updater, localMap, nodeCompanion.e())
            val setCompositeKeyHash = nodeCompanion.b()
            // The hash is written only when updater.n() is true or the stored hash differs, so an
            // unchanged hash is not written again.
            if (updater.n() || updater.g() != compositeKeyHash) {
                updater.J(compositeKeyHash)
                updater.I(compositeKeyHash, setCompositeKeyHash)
            }
            G1_2.b(updater, materializedModifier, nodeCompanion.d())
            val rowScope = V_2.a
            composer.T(1834823377)
            // Icons are paired with ApplyTarget.entries by index, so this list must follow the
            // enum's order. A list longer than the enum throws IndexOutOfBoundsException.
            listOf(
                Res.drawable.ic_home_outline,
                Res.drawable.ic_lock,
                Res.drawable.ic_device,
                Res.drawable.ic_original_image
            ).forEachIndexed { index, icon ->
                val target = ApplyTarget.entries[index]
                composer.T(1173019175)
                // `or` does not short-circuit, so all four checks run on every pass even after one
                // returns true.
                val invalid = composer.l(component) or composer.S(domain) or composer.S(switchState) or
                    composer.S(target)
                var onClick = composer.g()
                // The click lambda is rebuilt only when an input changed or nothing is stored yet.
                // Otherwise the stored instance is reused.
                if (invalid || onClick === k0.m_2.a.a()) {
                    onClick = { onTabSelected(component, domain, target, switchState) }
                    composer.J(onClick)
                }
                @Suppress("UNCHECKED_CAST")
                val onClickAction = onClick as () -> Unit
                composer.H()
                a0_2.a(
                    onClickAction,
                    null,
                    false,
                    null,
                    null,
                    s0.c_2.e(-1745251901, true, TargetIconContent(icon), composer, 54),
                    composer,
                    196608,
                    30
                )
            }
            composer.H()
            composer.P()
            if (k0.p_2.J()) {
                k0.p_2.R()
            }
        }
    }

    companion object {
        fun onTabSelected(
            component: WallpaperPreviewComponent,
            domain: WallpaperDomain,
            target: ApplyTarget,
            switchState: B1_2
        ) {
            // Options are hidden before the apply request. The switch is read when the tap
            // happens, not when the lambda was built.
            component.setOptionsVisible(false)
            val url = domain.url
            val checked = isSwitchChecked(switchState)
            component.applyImage(domain.id, url, target, checked)
        }
    }
}
