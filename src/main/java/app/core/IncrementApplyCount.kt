/*
 * Bumps a wallpaper's apply counter on the server and, when asked, the user's own per-type
 * counter. invoke picks the network call by type. When showLoading is true, it first launches the
 * user-counter update in the caller's scope. The two updates then run concurrently, and a failed
 * network call does not cancel the launched one. Nothing is returned, so callers see only the log
 * lines.
 */
package app.core

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import app.model.WallpaperType

/**
 * Records one "apply" of a wallpaper on the server. Only the generated, remix, for-you, series and
 * live types are sent; others do nothing.
 */
class IncrementApplyCount(
    private val type: WallpaperType,
    private val id: String,
    private val showLoading: Boolean,
    private val repository: AppRepository
) {

    /**
     * Never throws for a failed increment: errors are logged and swallowed. Log coroutines started
     * with launch report failures through scope, not through this catch.
     */
    suspend operator fun invoke(scope: CoroutineScope) {
        // Any type outside the five branches goes to the empty else, makes no call, and still
        // reaches the info log below.
        try {
            when (type) {
                // Example: ForYou with showLoading false sends only incrementForYouApplyCount(id);
                // with true it also launches the ForYou user-counter update.
                WallpaperType.ForYou -> {
                    if (showLoading) {
                        // Runs alongside the increment and is not awaited, so the log may finish
                        // after invoke returns.
                        scope.launch {
                            forYouApplyCountLog(repository, type)
                        }
                    }
                    repository.networkService.incrementForYouApplyCount(id)
                }

                WallpaperType.Series -> {
                    if (showLoading) {
                        scope.launch {
                            seriesApplyCountLog(repository, type)
                        }
                    }
                    repository.networkService.incrementSeriesApplyCount(id)
                }

                WallpaperType.LiveWallpaper -> {
                    if (showLoading) {
                        scope.launch {
                            liveApplyCountLog(repository, type)
                        }
                    }
                    repository.networkService.incrementLiveWallpaperCount(id)
                }

                // Both generated image types share one server counter, incrementAiGenerationCount,
                // while the user counter still receives the exact type.
                WallpaperType.CommunityGeneratedImages,
                WallpaperType.UserGeneratedImage -> {
                    if (showLoading) {
                        scope.launch {
                            generatedApplyCountLog(repository, type)
                        }
                    }
                    repository.networkService.incrementAiGenerationCount(id)
                }

                // Both remix types likewise share incrementRemixApplyCount on the server and keep
                // their own type for the user counter.
                WallpaperType.UserGeneratedRemix,
                WallpaperType.CommunityGeneratedRemix -> {
                    if (showLoading) {
                        scope.launch {
                            remixApplyCountLog(repository, type)
                        }
                    }
                    repository.networkService.incrementRemixApplyCount(id)
                }

                else -> {
                }
            }
        } catch (e: Throwable) {
            Logger.error(e) { "Error incrementing apply count for $type and $id" }
        }
        // Logged on every path, including after a caught error or an unhandled type.
        Logger.info("Increment apply count for $type and $id")
    }
}

// The per-user Firestore apply counters, one for each group above.
private suspend fun forYouApplyCountLog(repository: AppRepository, type: WallpaperType) = repository.userDataSource.incrementApplyCount(type)
/**
 * All five helpers make the same userDataSource call with the type passed in, so each user counter
 * is keyed by the exact WallpaperType and not by the group.
 */
private suspend fun seriesApplyCountLog(repository: AppRepository, type: WallpaperType) = repository.userDataSource.incrementApplyCount(type)
private suspend fun liveApplyCountLog(repository: AppRepository, type: WallpaperType) = repository.userDataSource.incrementApplyCount(type)
private suspend fun generatedApplyCountLog(repository: AppRepository, type: WallpaperType) = repository.userDataSource.incrementApplyCount(type)
private suspend fun remixApplyCountLog(repository: AppRepository, type: WallpaperType) = repository.userDataSource.incrementApplyCount(type)
