package app.ui.material;

import B.i0_2;

public final class PaddingDefaults {
    public static final PaddingDefaults instance = new PaddingDefaults();
    /**
     * Built once at class load; getZeroPadding always returns this same object.
     */
    public static final i0_2 zeroPadding = new i0_2(0.0f, 0.0f, null, 7, null);

    public PaddingDefaults() {
    }

    public final i0_2 getZeroPadding() {
        return zeroPadding;
    }
}
