/*
 * Declares a Filter that adds a no-argument boolean accept check.
 */
package text;

import filter.Filter;

public interface CharFilter extends Filter {
    boolean accept();
}
