/*
 * Looks up a string resource by id through the Context taken from the composition.
 */
package app.ui.material;

import android.content.Context;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import k0.m_2;
import k0.p_2;

public abstract class AndroidStringsKt {
    public static final String stringResource(int id, m_2 composer, int changed) {
        // Both guarded calls share the same check and bracket the lookup.
        if (p_2.J()) {
            p_2.S(-907677715, changed, -1, "androidx.compose.material3.internal.getString (Strings.android.kt:30)");
        }

        composer.z(AndroidCompositionLocals_androidKt.f());
        // getString throws Resources.NotFoundException when id names no string resource.
        String res = ((Context) composer.z(AndroidCompositionLocals_androidKt.g())).getResources().getString(id);

        if (p_2.J()) {
            p_2.R();
        }

        return res;
    }
}
