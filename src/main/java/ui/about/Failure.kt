/*
 * Wraps a thrown error as the failed outcome of an image save.
 */
package ui.about

class Failure(
    val throwable: Throwable
) : ImageSaveState
