/*
 * Deserializable reply carrying only a success flag; @Keep retains it through shrinking.
 */
package welridex.ai.datasource.network

import androidx.annotation.Keep
import kotlinx.serialization.Serializable

@Keep
@Serializable
data class StatusResponse(
    val success: Boolean
) {
}
