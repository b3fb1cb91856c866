/*
 * Models navigation destinations as a closed set. Home carries no data, while Search and
 * Favourites each hold a component, and name maps every case to its label through an exhaustive
 * when.
 */
package home

import app.favourites2.FavouritesComponent
import app.search.SearchComponent

sealed interface NavItem {
  object Home : NavItem {
    override fun toString(): String {
      return "Home"
    }

    /**
     * Any Home instance counts as equal, so hashCode returns one fixed constant to stay consistent
     * with that.
     */
    override fun equals(other: Any?): Boolean {
      return this === other || other is Home
    }

    override fun hashCode(): Int {
      return -782547273
    }
  }

  data class Search(val presenter: SearchComponent) : NavItem {
    override fun toString(): String {
      return "Search(presenter=$presenter)"
    }
  }

  data class Favourites(val presenter: FavouritesComponent) : NavItem {
    override fun toString(): String {
      // This prints Favourite, which differs from the Favourites value of name.
      return "Favourite(presenter=$presenter)"
    }
  }

  val name
    get() = when (this) {
      is Home -> "Home"
      is Search -> "Search"
      is Favourites -> "Favourites"
    }
}
