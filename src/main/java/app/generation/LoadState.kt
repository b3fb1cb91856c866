/*
 * Load progress states; Error carries a message plus an optional retry flag, code and dialog.
 */
package app.generation

sealed interface LoadState {
    data object None : LoadState

    data object Loading : LoadState

    data object Success : LoadState

    data class Error(
        val message: String,
        val enableRetry: Boolean = false,
        val code: Int? = null,
        val dialog: DialogState? = null,
    ) : LoadState
}
