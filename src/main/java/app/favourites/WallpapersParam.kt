/*
 * Favourites parameter adding a chunked flag; id passes to FavouritesParam.
 */
package app.favourites

data class WallpapersParam(
    val chunked: Boolean = false,
    override val id: String? = null,
) : FavouritesParam(id)
