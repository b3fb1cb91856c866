/*
 * Three states; plain constants with no fields or behavior.
 */
package app.ui.material;

public enum FocusState {
    Focused,
    UnfocusedEmpty,
    UnfocusedNotEmpty
}
