/*
 * Maps a community generation entity to a wallpaper, using the id's first five characters as its
 * number and the image URL when no thumbnail exists.
 */
package app.wallpaper

import app.model.WallpaperDomain
import app.model.WallpaperType
import app.wallpaper.data.CommunityGenerationEntity

fun CommunityGenerationEntity.toWallpaper(): WallpaperDomain = WallpaperDomain(
    id = id,
    number = id.take(5),
    main = true,
    url = imageUrl,
    thumbnail = thumbnailUrl ?: imageUrl,
    categoryOrSeries = "CommunityGeneratedImages",
    relation = null,
    type = WallpaperType.CommunityGeneratedImages,
    author = null,
    isUpscaled = isUpscaled,
    modelUsed = model,
    prompt = prompt,
    authorSocial = null,
    variantId = null
)
