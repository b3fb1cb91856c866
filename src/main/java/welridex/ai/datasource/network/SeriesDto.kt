/*
 * Holds one decoded series record and turns it into the local entity used for storage.
 */
package welridex.ai.datasource.network

import androidx.annotation.Keep
import kotlinx.serialization.Serializable
import welridex.ai.datasource.local.SeriesEntity

@Serializable
@Keep
data class SeriesDto(
    val name: String,
    val description: String?,
    val imageUrl: String,
    val productId: String,
    val highlight: Boolean,
    val id: String,
    val created: String,
    val totalWallpapers: Int
) {
    /**
     * Arguments are passed by position, so both constructors must keep the same field order.
     */
    fun toEntity(): SeriesEntity {
        return SeriesEntity(
            name, description, imageUrl, productId, highlight, id, created, totalWallpapers
        )
    }
}
