package app.downloadalert

sealed interface DownloadState {
    /**
     * retry defaults to null, so an error can be built without a retry action.
     */
    data class Error(
        val retry: (() -> Unit)? = null
    ) : DownloadState

    data object Loading : DownloadState

    data object None : DownloadState
    data object Success : DownloadState
}
