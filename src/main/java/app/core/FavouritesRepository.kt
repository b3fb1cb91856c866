/*
 * Keeps a local store of favourite wallpapers, mirrors changes to a remote user-data service when
 * the user is signed in, and turns stored favourite records into wallpaper domain objects. Reading
 * goes through observeAllFavourites or observeFavouritesMapped, and loadFavouritesFromSources
 * resolves records against the per-type wallpaper caches. Writing goes through saveFavourite,
 * which works out the direction of the change and hands off to syncFavouriteRemote, where the
 * local write and the remote call run concurrently.
 */
package app.core

import app.model.WallpaperType
import app.model.isAuthenticated
import app.model.toWallpaperType
import app.network.dto.UserDataRepository
import app.wallpaper.SeriesWallpaperMapper
import app.wallpaper.LiveWallpaperDao
import app.wallpaper.DesktopWallpaperMapper
import app.wallpaper.SeriesWallpaperDao
import app.wallpaper.LiveWallpaperMapper
import app.wallpaper.ForYouWallpaperMapper
import app.wallpaper.FavouriteDao
import app.wallpaper.ForYouWallpaperDao
import app.wallpaper.DesktopWallpaperDao
import app.wallpaper.data.FavouriteRecord
import app.auth.AuthGateway
import platform.PlatformType
import platform.SystemInfo
import app.favourites.FavouriteEntry
import logging.Logger
import kotlinx.datetime.Instant
import app.model.WallpaperDomain
import ui.about.DispatchersProvider
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

class FavouritesRepository(
    private val userDataSource: UserDataRepository, // For Remote only
    private val dispatchersProvider: DispatchersProvider,
    private val favouriteStore: FavouriteDao,
    private val authGateway: AuthGateway,
    private val seriesDao: SeriesWallpaperDao,
    private val forYouDao: ForYouWallpaperDao,
    private val desktopWallpaperDao: DesktopWallpaperDao,
    private val liveDao: LiveWallpaperDao,
    private val system: SystemInfo,
) {
    /**
     * Emits (id, type) pairs whose type is the raw stored string, not a parsed WallpaperType.
     */
    fun observeFavouritesMapped(): Flow<List<Pair<String, String>>> =
        favouriteStore.observeAll().map { list -> list.map { Pair(it.id, it.type) } }

    /**
     * Splits the records by type and resolves each group in its own async job. A record whose
     * cached wallpaper is missing is dropped, and a record whose type matches none of the four
     * groups is ignored.
     */
    suspend fun loadFavouritesFromSources(
        list: List<FavouriteRecord>,
    ): List<WallpaperDomain> =
        withContext(Dispatchers.IO) {
            val jobs = buildList<Deferred<List<WallpaperDomain>>> {
                add(async {
                    val forYouList = list
                        .filter { it.type.toWallpaperType() == WallpaperType.ForYou }
                        .map { record ->
                            forYouDao.loadById(record.id)
                        }
                    forYouList.filterNotNull()
                        .map {
                            ForYouWallpaperMapper.toWallpaper(it)
                        }
                        .also { Logger.info("[Cache] ForYou favourites: ${it.size}") }
                })

                add(async {
                    val seriesList = list
                        .filter { it.type.toWallpaperType() == WallpaperType.Series }
                        .map { record ->

                    seriesDao.loadById(record.id) }
                    seriesList.filterNotNull()
                        .map { SeriesWallpaperMapper.toDomain(it) }
                        .also { Logger.info("[Cache] Series favourites: ${it.size}")
                        }
                })

                // Live wallpapers are only resolved on Android. Elsewhere an empty job is added so
                // the result still holds exactly four lists.
                if (system.type == PlatformType.ANDROID) {
                    add(async {
                        // This local shadows the parameter, but its initializer still reads the
                        // outer record list.
                        val list = list
                            .filter { it.type.toWallpaperType() == WallpaperType.LiveWallpaper }
                            .map { record -> liveDao.loadById(record.id) }
                        list.filterNotNull()
                            .map {
                                LiveWallpaperMapper.toLiveWallpaper(it)
                            }
                            .also { Logger.info("[Cache] Live favourites: ${it.size}") }
                    })
                } else {
                    add(async { emptyList() })
                }

                add(async {
                    val desktopWallpaperList =
                        list
                            .filter { it.type.toWallpaperType() == WallpaperType.Desktop }
                            .map { record -> desktopWallpaperDao.loadById(record.id) }
                    desktopWallpaperList.filterNotNull()
                        .map {
                            DesktopWallpaperMapper.toDesktopWallpaper(
                                it
                            )
                        }
                        .also { Logger.info("[Cache] Desktop favourites: ${it.size}") }
                })
            }
            // awaitAll keeps the order the jobs were added in, so the result lists ForYou, then
            // Series, Live and Desktop wallpapers.
            jobs.awaitAll().flatten()
        }

    fun observeAllFavourites(): Flow<List<FavouriteRecord>> =
        favouriteStore.observeAll()

    fun observeIsFavourite(id: String, type: WallpaperType): Flow<Boolean?> = favouriteStore.observeIsFavourite(id, type)

    /**
     * Works as a toggle. An entry that is already stored gets removed, and an absent one gets
     * added.
     */
    suspend fun saveFavourite(favouriteEntry: FavouriteEntry): Result<Boolean> {
        return withContext(dispatchersProvider.io) {
            // A null membership result counts as not being a favourite.
            val isFavourite = observeIsFavourite(favouriteEntry.id, favouriteEntry.type.toWallpaperType()).first() ?: false
            val add = !isFavourite
            val timestamp: String
            if (isFavourite) {
                // Throws if the row disappears between the membership check and this read, and
                // that exception is not wrapped in the Result.
                val existing = requireNotNull(favouriteStore.getFavourite(favouriteEntry.id, favouriteEntry.type.toWallpaperType()))
                timestamp = Instant.parse(existing.created).toString()
                Logger.info("Favourite already exists, updating timestamp $timestamp")
            } else {
                timestamp = Instant.parse(favouriteEntry.timestamp).toString()
                Logger.info("Favourite does not exist, adding current timestamp $timestamp")
            }
            // Example: with entry X already stored, add is false, so the local row is deleted and
            // the server receives removeFavourite with X's stored creation time.
            syncFavouriteRemote(favouriteEntry, add, timestamp)

        }
    }

    private suspend fun syncFavouriteRemote(
        entry: FavouriteEntry,
        add: Boolean,
        timestamp: String,
    ): Result<Boolean> {
        // Only Remote if we have a valid session
        var remoteFailure: Throwable? = null
        return withContext(Dispatchers.IO) {
            // The auth status is read once per call. When signed out, only the local store
            // changes.
            val state = authGateway.getAuthStatus()
            if (state.isAuthenticated()) {
                // The remote call runs alongside the local write below. withContext returns only
                // after this child finishes, and an exception thrown here is not caught by
                // the runCatching below: it fails the returned Result once the local write is done.
                launch {
                    runCatching {
                    if (add) {
                        Logger.debug("Adding favourite to server with timestamp $timestamp")
                        // The outgoing entry is a copy carrying the resolved timestamp, and the
                        // caller's object is left unchanged.
                        userDataSource.addFavourite(entry.copy(timestamp = timestamp))
                    } else {
                        Logger.debug("Removing favourite from server with timestamp $timestamp")
                        userDataSource.removeFavourite(entry.copy(timestamp = timestamp))
                    }
                    }.onFailure { remoteFailure = it }

                }
            }
            // A local failure becomes a failed Result. After that, mapCatching turns a recorded
            // remote failure into a failed Result even when the local write succeeded.
            runCatching {
                Logger.debugLazy { "Favourites ${favouriteStore.getAll().map { it.id }}" }
                if (add) {
                    favouriteStore.insertFavourite(entry.id, entry.type.toWallpaperType(),
                        Instant.parse(timestamp).toString())
                } else {
                    favouriteStore.deleteFavourite(entry.id, entry.type.toWallpaperType())
                }
                // Success is true for both an add and a remove, so the value does not say which
                // way the toggle went.
                true
            }
        }.mapCatching { remoteFailure?.let { throw it } ?: it }
    }


}
