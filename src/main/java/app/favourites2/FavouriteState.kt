/*
 * Holds the favourites list, authorization flag and loading flag.
 */
package app.favourites2

import app.model.WallpaperDomain

data class FavouriteState(
    val favourites: List<WallpaperDomain> = emptyList(),
    val isAuthorized: Boolean? = null,
    val isLoading: Boolean = true,
)
