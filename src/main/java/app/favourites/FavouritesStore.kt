/*
 * Builds the favourites store and, when a signed-in fetch runs, copies the user's remote
 * favourites into local tables. The fetcher loads the user, and the writer turns each favourite
 * map into a FavouriteEntry and then runs one cache routine per wallpaper type in parallel. Each
 * routine asks the API for its ids, applies its purchase rule, and writes both favourite rows and
 * wallpaper rows. The reader ignores the key, observes local favourites, resolves them through the
 * repository and sorts them back into list order. Deleting clears only the favourite table.
 */
package app.favourites

import org.mobilenativefoundation.store.store5.Fetcher
import org.mobilenativefoundation.store.store5.SourceOfTruth
import org.mobilenativefoundation.store.store5.StoreBuilder
import platform.PlatformType
import platform.SystemInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map
import kotlinx.datetime.Clock
import kotlinx.datetime.Instant
import logging.Logger
import app.auth.AuthGateway
import app.favourites.FavouriteEntry
import app.wallpaper.LiveWallpaperDao
import app.wallpaper.SeriesWallpaperDao
import app.wallpaper.FavouriteDao
import app.wallpaper.ForYouWallpaperDao
import app.wallpaper.DesktopWallpaperDao
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.model.toWallpaperType
import app.network.dto.UserDataRepository
import app.network.dto.WallpaperApi
import app.core.FavouritesRepository as WallpaperRepository
import network.request.IdRequest
import app.generation.LockState
import app.user.User
import app.paywall.PurchaseManager

/**
 * Reads of favourites go through the repository, while the cache routines below write the
 * favourite table and the per-type wallpaper tables directly through the DAOs.
 */
class FavouritesStore(
    private val userDataSource: UserDataRepository,
    private val favouriteStore: FavouriteDao,
    private val api: WallpaperApi,
    private val purchaseManager: PurchaseManager,
    private val repository: WallpaperRepository,
    private val authGateway: AuthGateway,
    private val seriesDao: SeriesWallpaperDao,
    private val forYouDao: ForYouWallpaperDao,
    private val liveDao: LiveWallpaperDao,
    private val desktopDao: DesktopWallpaperDao,
    private val system: SystemInfo
) {

    /**
     * The Boolean key selects the fetch mode. The fetcher loads the user only when the key is
     * true, and the writer does nothing when it is false.
     */
    fun makeFavouritesStore() = StoreBuilder.from<Boolean, Pair<User?, Any?>, List<WallpaperDomain>>(
        fetcher = Fetcher.of { signedIn: Boolean ->
            val user = if (signedIn) userDataSource.getUser() else null
            // The writer destructures this pair as (user, _), so it never reads the auth status.
            user to authGateway.getAuthStatus()
        },
        sourceOfTruth = SourceOfTruth.of(
            reader = { signedIn: Boolean ->
                repository.observeAllFavourites().map { list ->
                    val wallpapers = repository.loadFavouritesFromSources(list)
                    // This restores the observed list's order. An id not found there gives
                    // indexOf(null) = -1, so those wallpapers sort ahead of all matched ones.
                    wallpapers.sortedWith(compareBy { wallpaper ->
                        list.indexOf(list.firstOrNull { it.id == wallpaper.id })
                    })
                }
            },
            writer = writer@{ signedIn: Boolean, pair: Pair<User?, Any?> ->
                val (user, _) = pair
                // The writer acts only when the key was true. Otherwise the fetched user is null
                // and there is nothing to cache.
                val isLoginSuccess = signedIn
                // The key is the only gate, so a true key whose fetch returned a null user still
                // enters runCatching and simply finds nothing to map.
                if (isLoginSuccess) {
                    runCatching {
                        // A null user or a null favourites list makes this null, and each
                        // remaining entry is read by key.
                        val mappedFavourites = user?.favourites?.mapNotNull {
                            // Entries may use the short keys "a", "b" and "c" instead
                            val id = it["id"] ?: it["a"] ?: return@mapNotNull null
                            // An entry that lacks both id keys or both type keys is dropped. For
                            // example, an entry holding only "a" and "c" yields nothing.
                            val type = it["type"] ?: it["b"] ?: return@mapNotNull null
                            // A missing timestamp becomes the current instant. Instant.parse then
                            // normalises every value to ISO-8601. An unparsable value throws, is
                            // caught by runCatching, and is logged below.
                            val timestamp = it["timestamp"] ?: it["c"] ?: Clock.System.now().toString()
                            // The stored type text is kept as it is, and each cache routine later
                            // matches it through toWallpaperType.
                            FavouriteEntry(
                                id = id,
                                type = type,
                                timestamp = Instant.parse(timestamp).toString()
                            )
                        }
                        // The logged count excludes dropped entries, and it is null when the user
                        // or their favourites list is null.
                        Logger.info("All Favourites Mapped ${mappedFavourites?.size}")

                        // From here on, a null mapping and an empty one behave the same.
                        val favourites = mappedFavourites.orEmpty()
                        // The writer only inserts, so local favourites missing from the fetched
                        // list are not removed here.
                        if (favourites.isNotEmpty()) {
                            // withContext returns only after every launched child completes. A
                            // child that throws cancels its siblings and the exception reaches the
                            // runCatching above.
                            withContext(Dispatchers.IO) {
                                // The routines share the read-only favourites list. Each writes
                                // its own wallpaper DAO, and all of them write the shared
                                // favourite DAO concurrently.
                                launch {
                                    cacheForYouFavourites(favourites)
                                }
                                launch {
                                    cacheSeriesFavourites(favourites)
                                }
                                launch {
                                    cacheDesktopFavourites(favourites)
                                }
                                // Live wallpapers are cached only on Android. The other three
                                // types are cached on every platform.
                                if (system.type == PlatformType.ANDROID) {
                                    // This child runs the live routine first, and only then takes
                                    // one snapshot of the mapped favourites for logging.
                                    launch {
                                        cacheLiveFavourites(favourites)

                                        // firstOrNull reads only the current emission, and the
                                        // other type routines may still be writing, so the logged
                                        // list can be incomplete.
                                        val allFavourites =
                                            repository.observeFavouritesMapped().firstOrNull()
                                                ?.map { it }
                                        Logger.info("All Favourites: $allFavourites")
                                    }
                                }
                            }
                        }
                    }.onFailure {
                        // All mapping and caching failures end here, so the writer itself returns
                        // normally and the Store does not see a failed write.
                        Logger.error(it) { "Failed to get favourites" }
                    }
                }
            },
            delete = {
                Logger.info("Deleting all favourites")
                favouriteStore.deleteAll()
            },
            deleteAll = {
                Logger.info("Deleting all favourites")
                favouriteStore.deleteAll()
            }
        )
    ).build()

    /**
     * Loads the desktop favourites from the API, keeps them only when the general series unlock
     * state is Unlocked, and stores favourite rows and wallpaper rows side by side.
     */
    private suspend fun cacheDesktopFavourites(favourites: List<FavouriteEntry>) {
        // For example, entries (d1, Desktop) and (s1, Series) give the pair list [(d1, t1)], where
        // t1 is the timestamp of d1.
        val desktopWallpaperIds = favourites
            .filter { it.type.toWallpaperType() == WallpaperType.Desktop }
            .map {
                // Each pair's second element is the timestamp. Destructuring below discards it,
                // and timestamps are looked up again from favourites by id.
                it.id to it.timestamp
            }.also {
                Logger.info("Getting Desktop wallpapers by ids $it")
            }
        // The call is made even when no desktop ids were found, with an empty IdRequest.
        runCatching {
            // Only the API call is inside runCatching. A failure here is logged and the type is
            // skipped, while later steps run outside it.
            api.getDesktopWallpaperIds(IdRequest(desktopWallpaperIds.map { it.first })) to desktopWallpaperIds.map { it.second }
        }.onFailure {
            Logger.error("[cacheDesktopFavouritesFromServer]", it)
        }.getOrNull()?.let { (wallpapers, _) ->
            Logger.debug("[Desktop] \uD83D\uDCCC Size before filtering ${wallpapers.size}")
            // For example, when the state is not Unlocked, five fetched wallpapers become none and
            // neither table is written.
            val filtered = wallpapers.filter {
                Logger.debug("Checking purchase for Desktop")
                // The argument does not depend on the wallpaper, so this filter keeps either every
                // item or none.
                purchaseManager.getSeriesUnlockStatus(null) == LockState.Unlocked
            }
            Logger.debug("[Desktop] \uD83E\uDD11 Size after filtering ${filtered.size}")

            // withContext waits for both children, so this routine returns only after both writes
            // end.
            withContext(Dispatchers.IO) {
                launch {
                    // first throws NoSuchElementException when the server returns an id absent
                    // from favourites. That fails this child and cancels its sibling. It then
                    // propagates through the writer's withContext, cancelling the other type
                    // routines before it reaches runCatching.
                    val mapped = filtered.map { favouriteDto ->
                        FavouriteEntry(
                            id = favouriteDto.id,
                            type = "Desktop",
                            timestamp = favourites.first { it.id == favouriteDto.id }.timestamp
                        )
                    }
                    mapped.forEach { favouriteDto ->
                        favouriteStore.insertFavourite(
                            id = favouriteDto.id,
                            type = favouriteDto.type.toWallpaperType(),
                            timestamp = favouriteDto.timestamp
                        )
                    }
                }
                launch {
                    // This runs concurrently with the insertFavourite loop. The two launches have
                    // no fixed order.
                    desktopDao.insertAll(filtered)
                }
            }
        }
    }

    /**
     * Same flow as the desktop routine, but every wallpaper the server returns is cached with no
     * purchase check.
     */
    private suspend fun cacheForYouFavourites(favourites: List<FavouriteEntry>) {
        val forYouWallpaperIds = favourites
            .filter { it.type.toWallpaperType() == WallpaperType.ForYou }
            .map {
                it.id to it.timestamp
            }.also {
                Logger.info("Getting For You wallpapers by ids $it")
            }
        runCatching {
            // As with desktop, an empty id list still calls the API.
            api.getForYouWallpaperIds(
                IdRequest(
                    forYouWallpaperIds.map {
                        it.first
                    }
                )
            ) to forYouWallpaperIds.map {
                it.second
            }
        }.onFailure {
            Logger.error("[cacheForYouFavouritesFromServer]", it)
        }.getOrNull().also {
            // This logs the whole result, including null after a failed call, before the null
            // check.
            Logger.debug("[ForYou] \uD83D\uDCCC from server: $it")
        }?.also { (forYouWallpapers, _) ->
            withContext(Dispatchers.IO) {
                launch {
                    // Rows follow the server's order, and each timestamp comes from the favourite
                    // with the same id. A missing id makes first throw, as in the desktop routine.
                    val favouritesFromDto =
                        forYouWallpapers.map {
                            // The lookup into favourites uses the same id field.
                            FavouriteEntry(
                                id = it.id,
                                type = "ForYou",
                                timestamp = favourites.first { favourite ->
                                    favourite.id == it.id
                                }.timestamp
                            )
                        }
                    // The type is passed as the enum itself, so the string set on each entry is
                    // not parsed again here.
                    favouritesFromDto.forEach { favouriteDto ->
                        favouriteStore.insertFavourite(
                            id = favouriteDto.id,
                            type = WallpaperType.ForYou,
                            timestamp = favouriteDto.timestamp
                        )
                    }
                }
                launch {
                    // ForYou results get no purchase filtering, so everything the server returns
                    // is passed here.
                    forYouDao.insertAll(forYouWallpapers)
                }
            }
        }
    }

    /**
     * Called only on Android. It always keeps free live wallpapers, and keeps paid ones only when
     * live wallpapers are unlocked.
     */
    private suspend fun cacheLiveFavourites(favourites: List<FavouriteEntry>) {
        // The lock state is read once, before the network call, and applies to every item in this
        // batch.
        val isUnlocked = purchaseManager.getLiveWallpaperStatus() == LockState.Unlocked
        Logger.debug("Checking if LiveWallpapers is unlocked")
        val liveWallpaperIds = favourites
            .filter { it.type.toWallpaperType() == WallpaperType.LiveWallpaper }
            .map { it.id to it.timestamp }
            .also {
                Logger.info("Getting LiveWallpapers wallpapers by ids $it")
            }
        // A failure here is logged and skips live caching, and the lock state read above then goes
        // unused.
        runCatching {
            api.getLiveWallpaperIds(IdRequest(liveWallpaperIds.map { it.first })) to
                    liveWallpaperIds.map { it.second }
        }.onFailure {
            Logger.error("[cacheLiveFavouritesFromServer]", it)
        }.getOrNull()?.also { (wallpapers, _) ->
            val filtered = if (isUnlocked) wallpapers else wallpapers.filter { it.isFree }
            // Example: with the state locked and three results of which one is free, this writes
            // one favourite row and one live wallpaper row.
            withContext(Dispatchers.IO) {
                launch {
                    // As in the other routines, first throws if a returned id has no matching
                    // favourite.
                    val favouritesFromDto = filtered.map { liveDto ->
                        FavouriteEntry(
                            id = liveDto.id,
                            type = "LiveWallpaper",
                            timestamp = favourites.first { favourite ->
                                favourite.id == liveDto.id
                            }.timestamp
                        )
                    }
                    favouritesFromDto.forEach { mapped ->
                        favouriteStore.insertFavourite(
                            id = mapped.id,
                            type = WallpaperType.LiveWallpaper,
                            timestamp = mapped.timestamp
                        )
                    }
                }
                launch {
                    // Unlike the other types, live results go through insertAll, with the same
                    // filtered list used for the favourite entries.
                    liveDao.insertAll(filtered)
                }
            }
        }
    }

    /**
     * Loads series favourites, keeps each one whose own series is Unlocked, then stores favourite
     * rows and wallpaper rows in parallel.
     */
    private suspend fun cacheSeriesFavourites(favourites: List<FavouriteEntry>) {
        val seriesWallpaperIds = favourites
            .filter { it.type.toWallpaperType() == WallpaperType.Series }
            .map {
                it.id to it.timestamp
            }.also {
                Logger.info("Getting Series wallpapers by ids $it")
            }
        runCatching {
            // As in the other routines, a failed call is logged and skips series caching only.
            api.getSeriesWallpaperIds(IdRequest(seriesWallpaperIds.map { it.first })) to seriesWallpaperIds.map { it.second }
        }.onFailure {
            Logger.error("[cacheSeriesFavouritesFromServer]", it)
        }.getOrNull()?.also { (wallpapers, _) ->
            Logger.debug("[Series] \uD83D\uDCCC Size before filtering ${wallpapers.size}")
            // Example: results from unlocked series A and locked series B keep only the wallpapers
            // of A.
            val filtered = wallpapers.filter {
                Logger.debug("Checking purchase for Series ${it.series}")
                // Each wallpaper is checked against its own series, so a mixed batch can be partly
                // kept.
                purchaseManager.getSeriesUnlockStatus(it.series) == LockState.Unlocked
            }
            Logger.debug("[Series] \uD83E\uDD11 Size after filtering ${filtered.size}")

            withContext(Dispatchers.IO) {
                launch {
                    val favouritesFromDto =
                        filtered.map { seriesWallpaperDto ->
                            FavouriteEntry(
                                id = seriesWallpaperDto.id,
                                type = "Series",
                                timestamp = favourites.first { favourite ->
                                    favourite.id == seriesWallpaperDto.id
                                }.timestamp
                            )
                        }
                    // Timestamps carried over from favourites keep the normalised ISO form set in
                    // the writer.
                    favouritesFromDto.forEach { mapped ->
                        favouriteStore.insertFavourite(
                            id = mapped.id,
                            type = mapped.type.toWallpaperType(),
                            timestamp = mapped.timestamp
                        )
                    }
                }
                // Both launches use the same filtered list, so a locked series gets neither a
                // favourite row nor a wallpaper row.
                launch {
                    seriesDao.insertAll(filtered)
                }
            }
        }
    }
}
