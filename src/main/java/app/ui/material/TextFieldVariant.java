/*
 * Two variants; plain constants with no fields or behavior.
 */
package app.ui.material;

public enum TextFieldVariant {
    Filled,
    Outlined
}
