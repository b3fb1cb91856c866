package app.preview

import app.ui.ripple.t_2
import k0.B1_2

class ToggleContent(
    private val component: WallpaperPreviewComponent,
    private val switchState: B1_2
) : (k0.m_2, Int) -> Unit {

    override fun invoke(composer: k0.m_2, changed: Int) {
        // Mask 3: changed = 2 may skip when composer.t() is true. Values 0, 1 or 3 always run the
        // body.
        if ((changed and 3) == 2 && composer.t()) {
            composer.A()
        } else {
            if (k0.p_2.J()) {
                k0.p_2.S(
                    35198978,
                    changed,
                    -1,
                    "sample.app.shared.features.preview.ImagePreviewScreen.<anonymous>.<anonymous>.<anonymous>.<anonymous>.<anonymous> (ImagePreviewScreen.kt:1254)"
                )
            }
            // The checked value is read on every pass. Only the callback is cached.
            val checked = isSwitchChecked(switchState)
            composer.T(1835264590)
            val invalid = composer.l(component)
            // The lambda captures this local copy. It is rebuilt only when composer.l(component)
            // reports a change or nothing is stored yet.
            val component = component
            var onCheckedChange = composer.g()
            if (invalid || onCheckedChange === k0.m_2.a.a()) {
                onCheckedChange = { value: Boolean -> onSwitchChanged(component, value) }
                composer.J(onCheckedChange)
            }
            @Suppress("UNCHECKED_CAST")
            val onCheckedChangeAction = onCheckedChange as (Boolean) -> Unit
            composer.H()
            t_2.a(checked, onCheckedChangeAction, null, false, null, null, composer, 0, 60)
            if (k0.p_2.J()) {
                k0.p_2.R()
            }
        }
    }

    companion object {
        fun onSwitchChanged(component: WallpaperPreviewComponent, checked: Boolean) {
            component.setSwitchChecked(checked)
        }
    }
}
