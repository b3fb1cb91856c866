package app.ui.material;

import H.c0_2;
import H.i0_2;

import k0.m_2;
import k0.p_2;

public abstract class SystemBarsInsetsKt {
    public static final c0_2 getSystemBarsForVisualComponents(c0_2.a_2 companion, m_2 composer, int changed) {
        if (p_2.J()) {
            p_2.S(2011811170, changed, -1, "androidx.compose.material3.internal.<get-systemBarsForVisualComponents> (SystemBarsDefaultInsets.android.kt:23)");
        }

        // changed & 14 keeps only bits 1 to 3 of the flags before forwarding, so changed = 31
        // passes 14 and changed = 1 passes 0.
        c0_2 base = i0_2.e(companion, composer, changed & 14);
        if (p_2.J()) {
            p_2.R();
        }
        return base;
    }
}
