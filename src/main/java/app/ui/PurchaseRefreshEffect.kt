/*
 * Shows a fixed snackbar saying purchase data is being refreshed, suspending while it displays.
 */
package app.ui

import androidx.compose.material3.SnackbarHostState

import kotlinx.coroutines.CoroutineScope

internal suspend fun `PurchaseRefreshEffect`(scope: CoroutineScope, snackbarHost: SnackbarHostState) {
    snackbarHost.showSnackbar("Please wait, refreshing purchase data")
}
