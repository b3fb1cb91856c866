/*
 * Builds a HomeState from one parameter per property.
 */
package home

import model.AuthState
import model.WallpaperCount

/**
 * Every HomeState property is passed explicitly, so no constructor default applies, including the
 * all-categories isLoading list.
 */
private fun createState(
    slides: List<Slide?>,
    forYouWallpapers: List<ProductImage?>,
    seriesProducts: List<Product?>,
    seriesWallpapers: List<Wallpaper?>,
    desktopWallpapers: List<Wallpaper?>,
    liveWallpapers: List<Pair<ProductImage, Product?>?>,
    isLoading: List<AppCategory>,
    wallpaperCount: WallpaperCount?,
    authState: AuthState,
    recommendation: List<Product?>,
    aiModels: List<AIModel?>,
    communityGenerations: List<AIGeneration?>,
): HomeState {
    // Named arguments bind each value to its property, so the parameter order, which differs from
    // the class's, cannot swap same-typed lists.
    return HomeState(
        forYouWallpapers = forYouWallpapers,
        seriesProducts = seriesProducts,
        seriesWallpapers = seriesWallpapers,
        liveWallpapers = liveWallpapers,
        desktopWallpapers = desktopWallpapers,
        isLoading = isLoading,
        wallpaperCount = wallpaperCount,
        authState = authState,
        slides = slides,
        communityGenerations = communityGenerations,
        recommendation = recommendation,
        aiModels = aiModels
    )
}
