package app.model

/** The kind of a snackbar message; no caller names a kind yet. */
enum class SnackbarMessageType
