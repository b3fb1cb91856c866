package app.favourites

/** The key of a feed or favourites store: the optional id (category, series) it is narrowed to. */
open class FavouritesParam(open val id: String?)
