package app.search

import app.model.WallpaperDomain
import app.network.dto.RecommendationDto

/**
 * Snapshot of the search screen. Fields are filled by position from the combined store flows.
 */
data class ScrollPosition(
    val query            : String?                    = null,
    val results          : List<WallpaperDomain>?    = null,
    val loading          : Boolean                    = false,
    val resultsLoaded    : Boolean                    = false,
    val authorized       : Boolean                    = false,
    val unlockedSeries   : List<String>?             = null,
    val recommendations  : List<RecommendationDto>?  = null
)
