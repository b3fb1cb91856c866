/*
 * Holds the home screen's immutable state: wallpaper, product, slide, generation and model lists
 * plus auth and a wallpaper count, with every list except isLoading starting empty.
 */
package home

import model.AuthState
import model.WallpaperCount

/**
 * A fresh state lists all five categories in isLoading, so it counts everything as loading, with
 * authState UnAuthenticated and wallpaperCount null.
 */
data class HomeState(
    val forYouWallpapers: List<ProductImage?> = emptyList(),

    val seriesProducts: List<Product?> = emptyList(),
    val seriesWallpapers: List<Wallpaper?> = emptyList(),

    val liveWallpapers: List<Pair<ProductImage, Product?>?> = emptyList(),
    val desktopWallpapers: List<Wallpaper?> = emptyList(),

    val isLoading: List<AppCategory> = listOf(
        AppCategory.ForYou,
        AppCategory.Series,
        AppCategory.SeriesProducts,
        AppCategory.LiveWP,
        AppCategory.Desktop
    ),
    val wallpaperCount: WallpaperCount? = null,
    val authState: AuthState = AuthState.UnAuthenticated,
    val slides: List<Slide?> = emptyList(),
    val communityGenerations: List<AIGeneration?> = emptyList(),
    val recommendation: List<Product?> = emptyList(),
    val aiModels: List<AIModel?> = emptyList(),
)
