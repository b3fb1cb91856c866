package app.ui.material;

public abstract class SpecDefaults {
    /**
     * Single shared instance returned by every getDefaultSpec call.
     */
    public static final d1.A_2 defaultSpec = new d1.A_2(false);

    public static final d1.A_2 getDefaultSpec() {
        return defaultSpec;
    }
}
