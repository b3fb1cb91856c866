package app.ui.material;

import java.util.LinkedHashMap;
import java.util.Map;

public final class FloatValueMap {

    /**
     * Keeps insertion order, and re-putting a key replaces its value in place. getEntries exposes
     * this live map.
     */
    public final Map entries = new LinkedHashMap();

    public final void put(Object key, float value) {
        Float res = value;
        entries.put(key, res);
    }

    public final Map getEntries() {
        return entries;
    }
}
