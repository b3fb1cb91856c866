package app.di

import account.AuthRepository

import app.auth.AuthGateway

import app.wallpaper.AccountDao
import app.wallpaper.CollectionStore
import app.wallpaper.ConfigDao
import data.DefaultAccountDao
import data.DefaultConfigDao
import data.DefaultItemDao
import data.DefaultSearchDao
import data.DefaultSettingsDao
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

import n4.d_2

import network.RemoteApiImpl

import platform.SystemInfo

import purchases.DefaultPurchaseManager
import app.paywall.PurchaseManager

import remote.RemoteApi

/**
 * Each bind method returns its argument unchanged. The parameter and return types decide what gets
 * bound, not the method name.
 */
interface BindingModule : DriverModule, SettingsModule {

    /**
     * Builds a new RemoteApiImpl on each call, from the given client and system info.
     */
    fun createBackend(client: HttpClient, system: SystemInfo): RemoteApi =
        RemoteApiImpl(client, system)

    fun bindSource(bind: AuthRepository): AuthGateway = bind

    fun bindRepo(bind: SearchStore): TaskDao = bind

    fun bindAlbum(bind: WallpaperItemRepository): QueueDao = bind
    fun bindPhoto(bind: WallpaperSeriesRepository): GroupDao = bind

    fun bindFeed(bind: WallpaperDbRepository): TagDao = bind

    fun bindSettings(bind: DefaultSearchDao): SearchDao = bind

    fun bindHistory(bind: DefaultSettingsDao): SettingsDao = bind

    fun bindFavorites(bind: DefaultConfigDao): ConfigDao = bind

    fun bindProfile(bind: DefaultItemDao): ItemDao = bind

    fun bindTasks(bind: DefaultPurchaseManager): PurchaseManager = bind

    fun bindStats(bind: DefaultAccountDao): AccountDao = bind

    fun bindLogs(bind: WallpaperSyncStore): SessionDao = bind

    fun bindQueries(bind: CollectionStore): RecordDao = bind

    fun bindUpdates(bind: SeriesStore): EventDao = bind

    /**
     * The database is built directly on the d_2 driver, the same type DriverModule produces.
     */
    fun createDatabaseQueries(driver: d_2): SliderDatabase =
        SliderDatabase(driver)


}
