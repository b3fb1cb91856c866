/*
 * Gives the app's screens one access point for wallpaper data, combining the local DAOs, the
 * wallpaper network API, the auth gateway and user preferences. The observe methods return DAO
 * flows whose emitted entity lists are mapped element by element into WallpaperDomain. The load
 * methods are one-shot reads that join a type's own table with the matching rows of the common
 * wallpaper table. The counter, sync and vote methods run their network and DAO work on the io
 * dispatcher, and some write fetched items back into the DAOs so the observing flows can emit
 * them. Auth status or tokens are always read before switching dispatcher.
 */
package app.core

import app.auth.AuthGateway
import app.wallpaper.LiveWallpaperDao
import app.wallpaper.UserRemixGenerationDao
import app.wallpaper.CommunityGenerationDao
import app.wallpaper.SeriesWallpaperDao
import app.wallpaper.CommunityGeneratedRemixDao
import app.wallpaper.UserAiGenerationDao
import app.wallpaper.ForYouWallpaperDao
import app.wallpaper.DesktopWallpaperDao
import app.wallpaper.CommonWallpaperDao
import app.wallpaper.toCommunityRemixWallpaper
import app.wallpaper.toDesktopWallpaper
import app.wallpaper.toDomain
import app.wallpaper.toLiveWallpaper
import app.wallpaper.toUserImageWallpaper
import app.wallpaper.toUserRemixWallpaper
import app.wallpaper.toWallpaper
import ui.about.DispatchersProvider
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import app.model.AppInfo
import app.model.AppState
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.model.isAuthenticated
import app.network.dto.UserDataRepository
import app.network.dto.WallpaperApi
import app.model.PaywallFeature
import app.model.PaywallTier
import network.request.ReportRequest
import network.request.VoteRequest
import preferences.UserPreferences

class AppRepository(
    private val dispatchersProvider: DispatchersProvider,
    val networkService: WallpaperApi,
    val userDataSource: UserDataRepository,
    private val authGateway: AuthGateway,
    private val appStore: UserPreferences,
    private val forYouDao: ForYouWallpaperDao,
    private val seriesDao: SeriesWallpaperDao,
    private val desktopDao: DesktopWallpaperDao,
    private val commonWallpaperDao: CommonWallpaperDao,
    private val liveDao: LiveWallpaperDao,
    private val communityGenerationDao: CommunityGenerationDao,
    private val communityGenerationRemixDao: CommunityGeneratedRemixDao,
    private val userAiGenerationDao: UserAiGenerationDao,
    private val userRemixGenerationDao: UserRemixGenerationDao,
    private val appInfo: AppInfo
) {

    /**
     * When isMassiveDB is true the full table is observed; when it is false,
     * observeNonMainVariants is observed instead. Either way each emitted list goes through
     * toWallpaper.
     */
    fun observeForYou(isMassiveDB: Boolean = true): Flow<List<WallpaperDomain>> {
        val entities = if (isMassiveDB) {
            forYouDao.getAll()
        } else {
            forYouDao.observeNonMainVariants()
        }
        return entities.map { entityList ->
            entityList.map { entity ->
                entity.toWallpaper()
            }
        }
    }

    fun observeForYouByCategory(category: String): Flow<List<WallpaperDomain>> {
        return forYouDao.observeByCategory(
            category = category
        ).map { entityList ->
            entityList.map { it.toWallpaper() }
        }
    }

    fun observeSeriesItems(isMassiveDB: Boolean = true): Flow<List<WallpaperDomain>> {
        val entities = if (isMassiveDB) {
            seriesDao.getAll()
        } else {
            seriesDao.observeChunked()
        }
        return entities.map { entityList ->
            entityList.map { entity ->
                entity.toDomain()
            }
        }
    }

    /**
     * Series-table rows come first and common rows of type Series are appended after them. List
     * concatenation keeps duplicates, so an item stored in both tables appears twice.
     */
    suspend fun loadSeriesWallpapers(): List<WallpaperDomain> {
        return seriesDao.loadAll().map { wallpaperDto ->
            wallpaperDto.toDomain()
        } + commonWallpaperDao.loadByFilter(WallpaperType.Series).map { wallpaperDto ->
            wallpaperDto.toWallpaper()
        }
    }

    /**
     * The series query already restricts the series rows, but the final filter also checks them. A
     * series row whose categoryOrSeries differs from the requested category is dropped as well.
     */
    suspend fun loadSeriesWallpapersByCategory(category: String): List<WallpaperDomain> {
        // Both sources are merged first, then the whole list is narrowed to the category
        return (seriesDao.loadBySeries(
            series = category
        ).map { wallpaperDto ->
            wallpaperDto.toDomain()
        } + commonWallpaperDao.loadByFilter(WallpaperType.Series).map { wallpaperDto ->
            wallpaperDto.toWallpaper()
        }).filter {
            it.categoryOrSeries == category
        }
    }

    /**
     * The two sources need different mappers: desktop rows use toDesktopWallpaper, while common
     * rows use toWallpaper.
     */
    suspend fun loadDesktopWallpapers(): List<WallpaperDomain> {
        return desktopDao.loadAll().map { dto ->
            dto.toDesktopWallpaper()
        } + commonWallpaperDao.loadByFilter(WallpaperType.Desktop).map { wallpaperDto ->
            wallpaperDto.toWallpaper()
        }
    }

    fun observeCommunityGenerations(): Flow<List<WallpaperDomain>> {
        return communityGenerationDao.getAll().map { entityList ->
            entityList.map { entity ->
                entity.toWallpaper()
            }
        }
    }

    fun observeLiveWallpapers(): Flow<List<WallpaperDomain>> {
        return liveDao.getAll().map { entityList ->
            entityList.map { entity ->
                entity.toLiveWallpaper()
            }
        }
    }

    /**
     * Reads the live table once, using the same mapper as observeLiveWallpapers.
     */
    suspend fun fetchLiveWallpapers(): List<WallpaperDomain> {
        return liveDao.loadAll().map { it.toLiveWallpaper() }
    }

    fun observeUserAiGenerations(): Flow<List<WallpaperDomain>> {
        return userAiGenerationDao.getAll().map { entityList ->
            entityList.map { it.toUserImageWallpaper() }
        }
    }

    fun observeCommunityRemixes(): Flow<List<WallpaperDomain>> {
        return communityGenerationRemixDao.getAll().map { entityList ->
            entityList.map { entity ->
                entity.toCommunityRemixWallpaper()
            }
        }
    }

    fun observeUserRemixGenerations(): Flow<List<WallpaperDomain>> {
        return userRemixGenerationDao.getAll().map { entityList ->
            entityList.map { it.toUserRemixWallpaper() }
        }
    }

    fun observeDesktop(): Flow<List<WallpaperDomain>> {
        return desktopDao.getAll().map { entityList ->
            entityList.map { entity ->
                entity.toDesktopWallpaper()
            }
        }
    }

    /**
     * The DAO's emitted list may contain nulls; filterNotNull removes them before mapping, so the
     * result never holds null items.
     */
    fun observeSeries(series: String): Flow<List<WallpaperDomain>> {
        return seriesDao.observeBySeries(
            series = series
        ).map { entityList ->
            entityList.filterNotNull().map {
                it.toDomain()
            }
        }
    }

    suspend fun incrementApplyCount(id: String, type: WallpaperType) {
        // Debug builds return here, before any network traffic, so server apply counts are never
        // touched from them.
        if (appInfo.isDebugBuild) {
            Logger.info("Skipping increment apply count for debug build")
            return
        }
        // The authenticated flag is what is sent as paidUser in the report request.
        val isPaidUser = authGateway.getAuthStatus().isAuthenticated()
        withContext(dispatchersProvider.io) {
            // The content-apply report is sent for every type, including types with no per-type
            // counter below.
            networkService.reportContentApply(
                id = id,
                requestBody = ReportRequest(paidUser = isPaidUser),
            )
            // Unlike incrementDownloadCount, nothing here is caught. A failure in the report or
            // the counter call reaches the caller, and the counter is not attempted if the report
            // fails.
            val response = when (type) {
                WallpaperType.Series -> {
                    networkService.incrementSeriesApplyCount(id)
                }

                WallpaperType.ForYou -> {
                    networkService.incrementForYouApplyCount(id)
                }

                WallpaperType.Desktop -> {
                    networkService.incrementDesktopApplyCount(id)
                }

                else -> {
                    // Do nothing
                }
            }
            Logger.debug("Increment apply count response $response")
        }
    }

    suspend fun incrementDownloadCount(id: String, type: WallpaperType) {
        if (appInfo.isDebugBuild) {
            Logger.info("Skipping increment download count for debug build")
            return
        }
        withContext(dispatchersProvider.io) {
            // Everything inside runCatching is best effort: a failure is logged and turned into
            // isSuccess = false, never rethrown.
            val isSuccess = runCatching {
                val isPaidUser = authGateway.getAuthStatus().isAuthenticated()
                // The user-data increment runs as a child of the withContext scope, in parallel
                // with the network counter. withContext does not return until that child finishes.
                if (isPaidUser) launch {
                    userDataSource.incrementDownloadCount(type)
                }
                when (type) {
                    WallpaperType.Series -> {
                        networkService.incrementSeriesDownloadCount(id)
                    }

                    WallpaperType.ForYou -> {
                        networkService.incrementForYouDownloadCount(id)
                    }

                    WallpaperType.Desktop -> {
                        networkService.incrementDesktopDownloadCount(id)
                    }

                    else -> {
                        // Do nothing
                    }
                }
                // The local download count is bumped only after the network step completes without
                // throwing. This includes types that have no server counter.
                appStore.incrementDownloadCount()
            }.onFailure { error ->
                Logger.error(
                    exception = error,
                    message = { "Error incrementing download count for type $type and id $id" },
                )
            }.isSuccess
            Logger.debug("Increment download count response $isSuccess")
        }
    }

    suspend fun fetchAndSyncItem(
        id: String,
        type: WallpaperType,
        request: ReportRequest,
    ) {
        // The token is fetched before the switch to io. Only the Series request uses it.
        val accessToken = authGateway.getAccessToken()
        withContext(dispatchersProvider.io) {
            // The view is reported before the item is fetched. If the report throws, nothing is
            // fetched or stored.
            networkService.reportContentView(
                id = id,
                requestBody = request,
            )
            when (type) {
                WallpaperType.Series -> {
                    val series = networkService.getSeriesItem(id, accessToken)
                    // getSeriesItem's result is passed straight to insertAll. The single ForYou
                    // item, by contrast, has to be wrapped in a list.
                    seriesDao.insertAll(series)
                }

                WallpaperType.ForYou -> {
                    val forYouItem = networkService.getForYouItem(id)
                    forYouDao.insertAll(listOf(forYouItem))
                }

                else -> {}
            }
        }
    }

    /**
     * Every failure here falls back to a default AppState(). That covers a network error and also
     * PaywallTier.valueOf, which throws IllegalArgumentException for a tier name not in the enum.
     * A single unknown tier therefore discards all paywall features and the offer string.
     */
    suspend fun fetchAppState(): AppState {
        return runCatching {
            withContext(dispatchersProvider.io) {
                val response = networkService.getAppState()
                AppState(
                    paywallFeatures = response.paywallData.map {
                        PaywallFeature(
                            title = it.title,
                            description = it.description,
                            tier = PaywallTier.valueOf(it.tier),
                        )
                    },
                    offerString = response.offerString,
                )
            }
        }.getOrElse {
            Logger.error(
                exception = it,
                message = { "Error fetching app state" }
            )
            AppState()
        }
    }

    /**
     * Only ForYou and Series are supported. Any other type throws when this method is called, not
     * when the flow is collected.
     */
    fun observeItem(id: String, type: WallpaperType): Flow<WallpaperDomain?> {
        return when(type) {
            // observeById emits a list; its first element is mapped, and an empty list yields
            // null.
            WallpaperType.ForYou -> forYouDao.observeById(id).map {
                it.firstOrNull()?.toWallpaper()
            }
            WallpaperType.Series -> seriesDao.observeById(id).map {
                it.firstOrNull()?.toDomain()
            }

            else -> throw IllegalArgumentException("Invalid type")
        }
    }

    suspend fun syncSeriesCategories(categories: List<String>) {
        val token = authGateway.getAccessToken()
        // Categories are fetched and inserted one at a time, in order. If one fails, the remaining
        // categories are skipped and the exception propagates, while the earlier inserts stay
        // stored.
        withContext(dispatchersProvider.io) {
            categories.forEach { category ->
                seriesDao.insertAll(
                    networkService.getSeries(
                        token = token,
                        category = category
                    )
                )
            }
        }
    }

    /** Sends the user's pick (one to three series) to series_collection/vote; failures reach the caller. */
    suspend fun voteForSeries(series: List<String>) = withContext(dispatchersProvider.io) {
        networkService.voteSeriesCollection(VoteRequest(series))
    }

    /**
     * Any failure, network or otherwise, is logged and replaced with an empty list, so callers
     * never see an exception here.
     */
    suspend fun fetchRemixStyles() = runCatching {
        withContext(dispatchersProvider.io) {
            networkService.getRemixStyles().also {
                Logger.debug("Remix Styles $it")
            }
        }
    }.getOrElse {
        Logger.error(
            exception = it,
            message = { "Error fetching remix styles" }
        )
        emptyList()
    }
}
