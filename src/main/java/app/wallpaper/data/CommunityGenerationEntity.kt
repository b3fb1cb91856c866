/*
 * Holds one community generation record: its image links, model and the prompt used.
 */
package app.wallpaper.data

data class CommunityGenerationEntity(
    val id: String,
    val imageUrl: String,
    val thumbnailUrl: String?,
    val isUpscaled: Boolean,
    val model: String,
    val generatedAt: String,
    val prompt: String
)
