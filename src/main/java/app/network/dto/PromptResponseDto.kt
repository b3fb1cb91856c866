/*
 * Holds a response code; data and message become null when absent.
 */
package app.network.dto

import kotlinx.serialization.Serializable

@Serializable
data class PromptResponseDto(
    val code: Int,
    val data: String? = null,
    val message: String? = null
)
