/*
 * A prompt enhancement's two outcomes, which a caller handles in an exhaustive when. The server
 * message defaults to null.
 */
package app.generation

/** What a prompt enhancement gave: the enhanced prompt, or the error (and the server's message). */
sealed interface PromptResult {
    data class Success(val prompt: String) : PromptResult

    data class Failure(val error: ApiError, val message: String? = null) : PromptResult
}
