package app.ui.material;

/**
 * Applies the easing curve to a progress fraction.
 */
public final class FloatAnimator {
    public static final FloatAnimator instance = new FloatAnimator();

    public FloatAnimator() {
    }

    /**
     * progress goes to slowEasing unchanged. Nothing here clamps it to 0..1.
     */
    public final float applyEasing(float progress) {
        return EasingDefaults.getSlowEasing().a(progress);
    }
}
