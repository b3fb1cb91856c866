package app.preview

import app.generation.ApiError
import domain.GenerationState
import k0.B1_2
import kotlinx.coroutines.CoroutineScope

class FailureNotifier(
    private val onFailure: (Boolean) -> Unit,
    private val generationState: B1_2
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Only a Failure whose error is an ApiError calls onFailure, and always with true. Any
        // other state does nothing, and scope is never used.
        if (currentGenerationState(generationState) is GenerationState.Failure) {
            val failure = currentGenerationState(generationState) as GenerationState.Failure
            if (failure.error is ApiError) {
                onFailure(true)
            }
        }
    }
}
