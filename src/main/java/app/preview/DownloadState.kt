package app.preview

import app.generation.LoadState

/**
 * State of image download operation.
 */
sealed interface DownloadState {
    /** Initial state - no download in progress */
    data object Idle : DownloadState

    /** Usage alert should be shown */
    data object ShowUsageAlert : DownloadState

    /** Download in progress */
    data class Downloading(val index: Int = -1) : DownloadState

    /** Download completed successfully with file path */
    data class Downloaded(val filePath: String) : DownloadState

    /** Download failed with error message */
    data class Failed(val error: Int? = null, val message: String) : DownloadState

    /** Requires premium feature */
    data object RequiresPremium : DownloadState

    /** Entitlement state is unknown */
    data object EntitlementUnknown : DownloadState

    /**
     * Idle, alert, premium and unknown-entitlement states all map to None. Downloading's index and
     * Failed's error code are dropped, so only Failed's message reaches the UI.
     */
    fun toUiState(): LoadState {
        return when (this) {
            Idle,
            ShowUsageAlert,
            RequiresPremium,
            EntitlementUnknown -> LoadState.None

            is Failed -> LoadState.Error(message)

            is Downloading -> LoadState.Loading

            is Downloaded -> LoadState.Success
        }
    }
}
