package home

import app.model.WallpaperCounts
import app.model.WallpaperDomain
import app.network.dto.AiModelsDto
import app.wallpaper.data.SeriesProduct
import app.wallpaper.data.SliderEntity

/** The home feed as HomePresenter.HomeState combines it from the stores, in that order. */
data class HomeUiState(
    val slides: List<SliderEntity> = emptyList(),
    val forYouWallpapers: List<WallpaperDomain> = emptyList(),
    val featuredSeries: List<SeriesProduct> = emptyList(),
    val premiumWallpapers: List<WallpaperDomain> = emptyList(),
    val desktopWallpapers: List<WallpaperDomain> = emptyList(),
    val liveWallpapers: List<WallpaperDomain> = emptyList(),
    val aiModels: List<AiModelsDto> = emptyList(),
    val counts: WallpaperCounts? = null,
    val signedIn: Boolean = false,
    val unlockedSeries: List<String> = emptyList(),
    val communityGenerations: List<WallpaperDomain> = emptyList(),
    /** The sections their store has delivered; a section item shows its header (with Browse All) once its section is here. */
    val loadedSections: Set<AppCategory> = emptySet(),
)

/** The feed sections, as the home filter and the section items name them. */
enum class AppCategory { ForYou, Series, SeriesProducts, LiveWP, Desktop, Slides, CommunityGenerations }
