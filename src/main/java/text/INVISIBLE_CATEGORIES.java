/*
 * Decides whether a character belongs to a fixed set of five character categories. The set is
 * built once in the static initializer and scanned in turn for each check.
 */
package text;

import chars.CharCategory;
import collections.CollectionUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public abstract class INVISIBLE_CATEGORIES {
    public static final Set categories;

    static {
        categories = CollectionUtils.setOf(new CharCategory[]{CharCategory.FORMAT, CharCategory.MODIFIER_SYMBOL, CharCategory.NON_SPACING_MARK, CharCategory.OTHER_SYMBOL, CharCategory.SURROGATE});
    }

    // True when the character falls into any of the categories above.
    public static final boolean isInvisible(int ch) {
        Iterable iterable = categories;

        // An empty set gives false without creating an iterator.
        if ((iterable instanceof Collection) && ((Collection) iterable).isEmpty()) {
            return false;
        }

        Iterator<CharCategory> iterator = iterable.iterator();

        while (iterator.hasNext()) {
            // The int is narrowed to char, which keeps only its low 16 bits. The first matching
            // category ends the scan with true.
            if (iterator.next().contains((char) ch)) {
                return true;
            }
        }
        return false;
    }
}
