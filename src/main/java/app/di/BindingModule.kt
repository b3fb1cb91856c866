/*
 * Maps concrete implementations onto the interfaces the rest of the app asks for, and builds the
 * wallpaper API client and SliderDatabase. Every bind function returns its argument unchanged,
 * typed as the interface, so no wrapper object is made. Through DriverModule and SettingsModule it
 * also inherits the SqlDriver and settings-store providers, and the SqlDriver that DriverModule
 * makes is the input createDatabaseQueries takes.
 */
package app.di

import app.auth2.AuthRepository

import app.auth.AuthGateway

import app.wallpaper.SeriesCollectionDao
import app.wallpaper.UserAiGenerationDaoImpl
import app.wallpaper.LiveWallpaperDao
import app.wallpaper.SeriesCollectionDaoImpl
import app.wallpaper.LiveWallpaperDaoImpl
import app.wallpaper.SeriesWallpaperDaoImpl
import app.wallpaper.FavouriteDaoImpl
import app.wallpaper.ForYouWallpaperDaoImpl
import app.wallpaper.UserRemixGenerationDao
import app.wallpaper.CommunityGenerationDao
import app.wallpaper.SeriesWallpaperDao
import app.wallpaper.CommunityGeneratedRemixDao
import app.wallpaper.UserAiGenerationDao
import app.wallpaper.FavouriteDao
import app.wallpaper.CommonWallpaperDaoImpl
import app.wallpaper.UserRemixGenerationDaoImpl
import app.wallpaper.SliderDao
import app.wallpaper.ForYouWallpaperDao
import app.wallpaper.DesktopWallpaperDao
import app.wallpaper.CommonWallpaperDao
import app.wallpaper.DesktopWallpaperDaoImpl
import app.wallpaper.WallpaperItemRepository
import app.wallpaper.WallpaperSeriesRepository
import app.wallpaper.SliderDaoImpl

import app.wallpaper.data.SliderDatabase

import io.ktor.client.HttpClient

import app.cash.sqldelight.db.SqlDriver

import app.datasource.network.WallpaperApiImpl

import platform.SystemInfo

import app.paywall.EntitlementRepository
import app.paywall.PurchaseManager

import app.network.dto.WallpaperApi

interface BindingModule : DriverModule, SettingsModule {

    /**
     * Builds a new WallpaperApiImpl on each call, from the given client and system info.
     */
    fun createBackend(client: HttpClient, system: SystemInfo): WallpaperApi =
        WallpaperApiImpl(client, system)

    /**
     * To swap an implementation, change only the parameter type here; callers that hold the
     * interface see no change.
     */
    fun bindAuthGateway(bind: AuthRepository): AuthGateway = bind

    fun bindCommonWallpaperDao(bind: CommonWallpaperDaoImpl): CommonWallpaperDao = bind

    /**
     * These two DAOs are backed by repositories rather than DaoImpl classes:
     * WallpaperItemRepository serves CommunityGeneratedRemixDao and WallpaperSeriesRepository
     * serves CommunityGenerationDao.
     */
    fun bindCommunityGeneratedRemixDao(bind: WallpaperItemRepository): CommunityGeneratedRemixDao = bind
    fun bindCommunityGenerationDao(bind: WallpaperSeriesRepository): CommunityGenerationDao = bind

    fun bindDesktopWallpaperDao(bind: DesktopWallpaperDaoImpl): DesktopWallpaperDao = bind

    fun bindFavouriteDao(bind: FavouriteDaoImpl): FavouriteDao = bind

    fun bindForYouWallpaperDao(bind: ForYouWallpaperDaoImpl): ForYouWallpaperDao = bind

    fun bindLiveWallpaperDao(bind: LiveWallpaperDaoImpl): LiveWallpaperDao = bind

    fun bindSeriesWallpaperDao(bind: SeriesWallpaperDaoImpl): SeriesWallpaperDao = bind

    /**
     * PurchaseManager is the same object as the EntitlementRepository passed in, so purchase calls
     * and entitlement reads go to one instance.
     */
    fun bindPurchaseManager(bind: EntitlementRepository): PurchaseManager = bind

    fun bindSeriesCollectionDao(bind: SeriesCollectionDaoImpl): SeriesCollectionDao = bind

    fun bindSliderDao(bind: SliderDaoImpl): SliderDao = bind

    fun bindUserAiGenerationDao(bind: UserAiGenerationDaoImpl): UserAiGenerationDao = bind

    fun bindUserRemixGenerationDao(bind: UserRemixGenerationDaoImpl): UserRemixGenerationDao = bind

    /**
     * The database is built directly on the SqlDriver, the same type DriverModule produces.
     */
    fun createDatabaseQueries(driver: SqlDriver): SliderDatabase =
        SliderDatabase(driver)


}
