/*
 * The stages a request passes through. Every state except Idle carries its GenerationType, so one
 * banner can tell concurrent kinds apart.
 */
package app.generation

/**
 * Where a generation, remix or upscale request stands: emitted by the repositories, shown by the status banner.
 */
sealed interface GenerationState {
    /**
     * Carries no data; as a data object it compares equal to itself and prints as "Idle".
     */
    data object Idle : GenerationState

    data class Progress(val type: GenerationType) : GenerationState

    /** [id] is the new item's id and [url] its image. */
    data class Completed(val type: GenerationType, val id: String, val url: String) : GenerationState

    /** [message] is the server's, where it gave one. */
    data class Failed(val error: ApiError, val message: String? = null, val type: GenerationType) : GenerationState
}
