/*
 * An immutable seven-field value; only thumbnailUrl may be null, and equality compares all fields.
 */
package app.wallpaper.data

data class UserGenerationEntity(
    val id: String,
    val imageUrl: String,
    val thumbnailUrl: String?,
    val isUpscaled: Boolean,
    val model: String,
    val generatedAt: String,
    val prompt: String
)
