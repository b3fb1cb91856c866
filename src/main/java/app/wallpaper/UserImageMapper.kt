/*
 * Builds a WallpaperDomain from a UserGenerationEntity, typed as a user-generated image with no
 * author or variant, and main set to true.
 */
package app.wallpaper

import app.model.WallpaperDomain
import app.wallpaper.data.UserGenerationEntity

/**
 * A missing thumbnail falls back to the full image url. The number is the id's last five
 * characters, so id "gen-abc12345" gives "12345", and an id shorter than five characters is used
 * whole.
 */
fun UserGenerationEntity.toUserImageWallpaper(): WallpaperDomain {
    return WallpaperDomain(
        id = this.id,
        url = this.imageUrl,
        thumbnail = this.thumbnailUrl ?: this.imageUrl,
        categoryOrSeries = "UserGeneratedImage",
        relation = null,
        type = app.model.WallpaperType.UserGeneratedImage,
        prompt = this.prompt,
        modelUsed = this.model,
        isUpscaled = this.isUpscaled,
        number = this.id.takeLast(5),
        main = true,
        author = null,
        authorSocial = null,
        variantId = null,
    )
}

/**
 * Lets callers write UserImageMapper.toUserImageWallpaper(x) for x.toUserImageWallpaper().
 */
object UserImageMapper {
    fun toUserImageWallpaper(entity: UserGenerationEntity): WallpaperDomain = entity.toUserImageWallpaper()
}
