/*
 * Wraps an optional snackbar message, null by default.
 */
package app.model

data class SnackbarMessageState(
    val snackbarMessage: SnackbarMessageData? = null,
)
