/*
 * One shared easing curve, read by FloatAnimator through getSlowEasing.
 */
package app.ui.material;

import B.D_2;

public abstract class EasingDefaults {
    public static final D_2 slowEasing = new B.x_2(0.1f, 0.1f, 0.0f, 1.0f);

    public static final D_2 getSlowEasing() {
        return slowEasing;
    }
}
