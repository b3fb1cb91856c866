/*
 * Declares float conversion both ways, a validity check, and minimum and maximum bounds.
 */
package app.ui.material;

public interface ValueConverter {

    Object convertFromFloat(float value);

    float convertToFloat(Object value);

    Object createFromFloat(float value, boolean clamped);

    float getMaximum();

    float getMinimum();

    boolean isValid(Object value);
}
