/*
 * Holds shared animation specs and drives a float animation toward a target, picking its spec
 * through SpecResolver.
 */
package app.ui.material;

import B.D_2;
import B.F_2;
import B.s0_2;

import Xb.M_2;

public abstract class MotionDefaults {
    public static final D_2 standardEasing = new B.x_2(0.4f, 0.0f, 0.6f, 1.0f);
    public static final s0_2 fastSpec = new s0_2(120, 0, F_2.d(), 2, null);
    public static final s0_2 normalSpec = new s0_2(150, 0, standardEasing, 2, null);
    public static final s0_2 shortSpec = new s0_2(120, 0, standardEasing, 2, null);

    public static final s0_2 getFastSpec() {
        return fastSpec;
    }

    public static final s0_2 getNormalSpec() {
        return normalSpec;
    }

    public static final s0_2 getShortSpec() {
        return shortSpec;
    }

    /**
     * A non-null to takes precedence and uses resolveEnterSpec; otherwise from uses
     * resolveExitSpec. If both are null, or the resolver returns null for the given type, the
     * no-spec path through animation.u runs.
     */
    public static final Object animateToState(B.a_2 animation, float target, G.j_2 from, G.j_2 to, cc.d_2 continuation) {
        B.i_2 spec;
        if (to != null) {
            spec = SpecResolver.instance.resolveEnterSpec(to);
        } else if (from != null) {
            spec = SpecResolver.instance.resolveExitSpec(from);
        } else {
            spec = null;
        }

        if (spec != null) {
            Object result = B.a_2.g(animation, q1.h_2.h(target), spec, null, null, continuation, 12, null);

            // The sentinel from dc.b_2.f() is handed straight back to the caller; any other result
            // falls through to M_2.a.
            if (result == dc.b_2.f()) {
                return result;
            }
        } else {
            Object result = animation.u(q1.h_2.h(target), continuation);
            if (result == dc.b_2.f()) {
                return result;
            }
        }

        return M_2.a;
    }
}
