/*
 * Exposes the schema and a driver-backed database constructor as extensions on the SliderDatabase
 * class reference, both delegating to WallpaperDatabaseImpl.
 */
package app.wallpaper.database

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.wallpaper.data.SliderDatabase
import kotlin.reflect.KClass

public fun KClass<SliderDatabase>.schema(): SqlSchema<QueryResult.Value<Unit>> = WallpaperDatabaseImpl.Schema

public fun KClass<SliderDatabase>.newDatabase(driver: SqlDriver): SliderDatabase =
    WallpaperDatabaseImpl(driver)
