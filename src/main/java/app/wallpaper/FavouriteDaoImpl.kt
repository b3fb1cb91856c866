/*
 * Implements FavouriteDao over SQLDelight's userFavourite queries and turns each WallpaperType
 * into its enum name for storage and matching. getFavourite and observeIsFavourite share the
 * isInFavourite query: one reads it once, and the other watches it and reduces each result to a
 * Boolean.
 */
package app.wallpaper

import app.cash.sqldelight.coroutines.asFlow
import app.cash.sqldelight.coroutines.mapToList
import app.model.WallpaperType
import app.wallpaper.data.FavouriteRecord
import app.wallpaper.data.SliderDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class FavouriteDaoImpl(
    private val db: SliderDatabase
) : FavouriteDao {

    /**
     * Deletes the rows matching id and the type's enum name, and returns nothing.
     */
    override suspend fun deleteFavourite(
        id: String,
        type: WallpaperType
    ) {
        db.userFavouriteQueries.deleteFavourite(
            id,
            type.name
        )
    }

    /**
     * Removes every row from userFavouriteQueries.
     */
    override suspend fun deleteAll(
    ) {
        db.userFavouriteQueries.deleteAll()
    }

    /**
     * Null when no record matches id and type.
     */
    override fun getFavourite(
        id: String,
        type: WallpaperType
    ): FavouriteRecord? {

        // Runs on the caller's thread, and executeAsOneOrNull throws if more than one row matches.
        return db.userFavouriteQueries.isInFavourite(
            id,
            type.name
        ).executeAsOneOrNull()
    }

    /**
     * Emits true while at least one row matches, and emits again after each table change.
     */
    override fun observeIsFavourite(
        id: String,
        type: WallpaperType
    ): Flow<Boolean> {

        return db.userFavouriteQueries.isInFavourite(
            id,
            type.name
        )
            .asFlow()
            .mapToList(Dispatchers.IO)
            .map {
                it.isNotEmpty()
            }


    }

    override fun observeAll(): Flow<List<FavouriteRecord>> {
        return db.userFavouriteQueries.getAll()
            .asFlow()
            .mapToList(Dispatchers.IO)

    }

    /**
     * The type is stored by enum name, so renaming a WallpaperType constant stops it matching
     * existing rows.
     */
    override suspend fun insertFavourite(id: String, type: WallpaperType, timestamp: String) {
       db.transaction {
           // The arguments follow the query's parameter order: id, then timestamp, then the type
           // name.
           db.userFavouriteQueries.insertFavourite(
               id,
               timestamp,
               type.name

           )
       }

    }

    override fun getAll(): List<FavouriteRecord> {
        // One-shot read on the caller's thread, unlike observeAll's Flow over the same query.
        return db.userFavouriteQueries.getAll().executeAsList()
    }
}
