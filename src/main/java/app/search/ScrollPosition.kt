/*
 * Holds one immutable snapshot of the search screen: query, wallpaper results, loading and sign-in
 * flags, the scroll-to-top signal, tag chips and recommendations, each defaulting to null, empty
 * or false.
 */
package app.search

import app.model.WallpaperDomain
import app.network.dto.RecommendationDto

data class ScrollPosition(
    val query            : String?                    = null,
    val wallpapers       : List<WallpaperDomain>     = emptyList(),
    val isRefreshing     : Boolean                    = false,
    val isSignedIn       : Boolean                    = false,
    val scrollToTop      : Boolean                    = false,
    val tags             : List<String>              = emptyList(),
    val recommendations  : List<RecommendationDto>   = emptyList()
)
