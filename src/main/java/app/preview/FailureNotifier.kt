package app.preview

import app.generation.ApiError
import androidx.compose.runtime.State
import app.generation.GenerationState
import kotlinx.coroutines.CoroutineScope

class FailureNotifier(
    private val onFailure: (Boolean) -> Unit,
    private val generationState: State<GenerationState>
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only a Failed state whose error is an ApiError calls onFailure, and always with true. Any
        // other state does nothing, and scope is never used.
        if (generationState.value is GenerationState.Failed) {
            val failure = generationState.value as GenerationState.Failed
            if (failure.error is ApiError) {
                onFailure(true)
            }
        }
    }
}
