/*
 * Each createDriver call opens a separate driver on the same named database file, built from the
 * generated WallpaperDatabaseImpl schema.
 */
package app.cache

import android.content.Context
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.driver.android.AndroidSqliteDriver
import app.wallpaper.database.WallpaperDatabaseImpl

/**
 * Opens the app's SQLite database through SQLDelight's Android driver; the schema creates or
 * migrates it on open.
 */
class DriverFactory(private val context: Context) {
    fun createDriver(): SqlDriver = AndroidSqliteDriver(WallpaperDatabaseImpl.Schema, context, "SliderDatabase.db")
}
