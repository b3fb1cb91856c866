package app.ui

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import app.generation.LoadState
import app.rootnavigation.RootNavigationPresenter
import kotlinx.coroutines.CoroutineScope
import app.generation.ErrorDialogType as DialogType

// Moves the dialog carried by a failed state into the dialog flag, then clears the spark purchase state.
internal suspend fun CoroutineScope.SparkStateSyncJob(
    loadState: State<LoadState>,
    outOfSparksDialog: MutableState<DialogType>,
    presenter: RootNavigationPresenter
) {
    // Reads the current value once per call and does not observe later changes.
    loadState.value.let {
        if (it is LoadState.Error) {
            // A failed state without a dialog leaves the flag and the purchase state unchanged.
            it.dialog?.let { dialog ->
                outOfSparksDialog.value = dialog.type
                presenter.resetSparkPurchaseState()
            }
        }
    }
}
