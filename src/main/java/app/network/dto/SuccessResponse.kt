package app.network.dto

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * API response model with a success flag
 */
@Serializable
@SerialName("welridex.ai.shared.datasource.network.SuccessResponseDto")
data class SuccessResponseDto(
    val success: Boolean
)
