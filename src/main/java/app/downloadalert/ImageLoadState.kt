/*
 * States of one image request, written by asyncImageWithLoadState's listener and passed to
 * renderLoadState for its overlay.
 */
package app.downloadalert

sealed interface ImageLoadState {
    /**
     * retry defaults to null, so an error can be built without a retry action.
     */
    data class Error(
        val retry: (() -> Unit)? = null
    ) : ImageLoadState

    data object Loading : ImageLoadState

    data object None : ImageLoadState
    data object Success : ImageLoadState
}
