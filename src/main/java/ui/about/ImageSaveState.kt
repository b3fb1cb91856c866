/*
 * Image save states, where Saving holds the file name and target path.
 */
package ui.about

sealed interface ImageSaveState {
    class Saving(
        val filename: String,
        val savingPath: String
    ) : ImageSaveState
}
