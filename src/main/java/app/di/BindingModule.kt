package app.di

import app.auth2.AuthRepository

import app.auth.AuthGateway

import app.wallpaper.AccountDao
import app.wallpaper.CollectionStore
import app.wallpaper.ConfigDao
import app.wallpaper.TagRepository
import app.wallpaper.CategoryRepository
import app.wallpaper.WallpaperStore
import app.wallpaper.WallpaperTypeRepository
import app.wallpaper.WallpaperRepository
import app.wallpaper.EventDao
import app.wallpaper.GroupDao
import app.wallpaper.ItemDao
import app.wallpaper.QueueDao
import app.wallpaper.RecordDao
import app.wallpaper.SearchDao
import app.wallpaper.SearchStore
import app.wallpaper.SeriesStore
import app.wallpaper.SessionDao
import app.wallpaper.SettingsDao
import app.wallpaper.TagDao
import app.wallpaper.TaskDao
import app.wallpaper.WallpaperDbRepository
import app.wallpaper.WallpaperItemRepository
import app.wallpaper.WallpaperSeriesRepository
import app.wallpaper.WallpaperSyncStore

import app.wallpaper.data.SliderDatabase

import io.ktor.client.HttpClient

import app.cash.sqldelight.db.SqlDriver

import app.datasource.network.WallpaperApiImpl

import platform.SystemInfo

import app.paywall.EntitlementRepository
import app.paywall.PurchaseManager

import app.network.dto.WallpaperApi

/**
 * Each bind method returns its argument unchanged. The parameter and return types decide what gets
 * bound, not the method name.
 */
interface BindingModule : DriverModule, SettingsModule {

    /**
     * Builds a new WallpaperApiImpl on each call, from the given client and system info.
     */
    fun createBackend(client: HttpClient, system: SystemInfo): WallpaperApi =
        WallpaperApiImpl(client, system)

    fun bindSource(bind: AuthRepository): AuthGateway = bind

    fun bindRepo(bind: SearchStore): TaskDao = bind

    fun bindAlbum(bind: WallpaperItemRepository): QueueDao = bind
    fun bindPhoto(bind: WallpaperSeriesRepository): GroupDao = bind

    fun bindFeed(bind: WallpaperDbRepository): TagDao = bind

    fun bindSettings(bind: WallpaperTypeRepository): SearchDao = bind

    fun bindHistory(bind: WallpaperRepository): SettingsDao = bind

    fun bindFavorites(bind: CategoryRepository): ConfigDao = bind

    fun bindProfile(bind: WallpaperStore): ItemDao = bind

    fun bindTasks(bind: EntitlementRepository): PurchaseManager = bind

    fun bindStats(bind: TagRepository): AccountDao = bind

    fun bindLogs(bind: WallpaperSyncStore): SessionDao = bind

    fun bindQueries(bind: CollectionStore): RecordDao = bind

    fun bindUpdates(bind: SeriesStore): EventDao = bind

    /**
     * The database is built directly on the SqlDriver, the same type DriverModule produces.
     */
    fun createDatabaseQueries(driver: SqlDriver): SliderDatabase =
        SliderDatabase(driver)


}
