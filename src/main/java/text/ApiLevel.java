/*
 * Reports whether the device's SDK level is at or below the given level, with the bound inclusive.
 */
package text;

import android.os.Build;

public abstract class ApiLevel {
    public static final boolean atMost(int maxLevel) {
        return Build.VERSION.SDK_INT <= maxLevel;
    }
}
