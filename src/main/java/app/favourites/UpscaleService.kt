/*
 * Runs one upscale as a cold stream of states: Progress first, then Completed or Failed. The item
 * type selects the remix or AI-image branch, and each branch loads the row from its DAO, calls its
 * API endpoint, stores the returned spark total, rewrites the row with the new URL and emits
 * Completed. Any exception raised while running is logged and emitted as Failed by the trailing
 * catch.
 */
package app.favourites

import app.auth.AuthGateway
import app.generation.ClientError
import app.generation.GenerationState
import app.generation.GenerationType
import app.generation.GenerationUtils
import app.generation.RequestCreated
import logging.Logger
import app.model.AppInfo
import app.model.WallpaperType
import app.network.dto.WallpaperApi
import preferences.UserPreferences
import app.wallpaper.UserRemixGenerationDao
import app.wallpaper.UserAiGenerationDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import network.request.UpscaleImageBody
import network.request.UpscaleRemixBody

/**
 * Upscales a stored user generation through the API, writes the returned URL back to its DAO and
 * reports progress as GenerationState values.
 */
class UpscaleService(
    private val api: WallpaperApi,
    private val appStore: UserPreferences,
    private val authGateway: AuthGateway,
    private val userRemixGenerationDao: UserRemixGenerationDao,
    private val userAiGenerationDao: UserAiGenerationDao,
    private val appInfo: AppInfo,
) {

    /**
     * Nothing runs until the flow is collected, and each collection repeats the lookup and the API
     * call.
     */
    fun upscale(itemId: String, itemType: WallpaperType): Flow<GenerationState> = flow {
        emit(GenerationState.Progress(GenerationType.UPSCALE))
        // The access token is sent in the user position of both request bodies.
        val userId = authGateway.getAccessToken()
        when (itemType) {
            WallpaperType.UserGeneratedRemix -> {
                // A missing row emits Failed with ClientError and ends the flow before any API
                // call.
                val remix = userRemixGenerationDao.loadById(itemId) ?: run {
                    emit(GenerationState.Failed(ClientError(), type = GenerationType.UPSCALE))
                    return@flow
                }
                val response = api.upscaleRemix(UpscaleRemixBody(userId, remix.remixId, remix.imageUrl, 0))
                Logger.info(Json.encodeToString(response))
                // Only a code that maps to RequestCreated counts as success; any other result is
                // emitted as Failed together with the server's message.
                when (val result = GenerationUtils.responseFromCode(response.code)) {
                    is RequestCreated -> {
                        // Sparks are saved before the row is updated; a null data or currentSparks
                        // makes requireNotNull throw, which the catch below turns into Failed.
                        appStore.setTotalSparks(requireNotNull(response.data?.currentSparks))
                        val data = response.data ?: run {
                            emit(GenerationState.Failed(ClientError(), type = GenerationType.UPSCALE))
                            return@flow
                        }
                        // Takes the first output entry; an empty output list throws
                        // NoSuchElementException, again ending in Failed.
                        val upscaledUrl = data.output.first().imageUrl
                        // copy keeps every other field of the row and only replaces the URL and
                        // marks it upscaled.
                        userRemixGenerationDao.update(
                            remix.copy(imageUrl = upscaledUrl, isUpscaled = true),
                        )
                        userRemixGenerationDao.loadById(itemId)
                        emit(
                            GenerationState.Completed(GenerationType.UPSCALE, remix.remixId, upscaledUrl),
                        )
                    }
                    else -> {
                        emit(GenerationState.Failed(result, response.message, GenerationType.UPSCALE))
                    }
                }
            }
            WallpaperType.UserGeneratedImage -> {
                val generation = userAiGenerationDao.loadById(itemId) ?: run {
                    emit(GenerationState.Failed(ClientError(), type = GenerationType.UPSCALE))
                    return@flow
                }
                val response = api.upscaleGenImage(
                    UpscaleImageBody(
                        false,
                        userId,
                        itemId,
                        generation.imageUrl,
                    ),
                )
                Logger.info(Json.encodeToString(response))
                when (val result = GenerationUtils.responseFromCode(response.code)) {
                    is RequestCreated -> {
                        appStore.setTotalSparks(requireNotNull(response.data?.currentSparks))
                        val data = response.data ?: run {
                            emit(GenerationState.Failed(ClientError(), type = GenerationType.UPSCALE))
                            return@flow
                        }
                        // Unlike the remix branch, the image response carries the URL directly on
                        // data.
                        val imageUrl = data.imageUrl
                        userAiGenerationDao.update(
                            generation.copy(imageUrl = imageUrl, isUpscaled = true),
                        )
                        // Debug builds only: reloads the row to log the stored URL after the
                        // update.
                        if (appInfo.isDebugBuild) {
                            val updatedItem = userAiGenerationDao.loadById(itemId)
                            updatedItem?.let {
                                Logger.debug("Upscaled Image: ${updatedItem.imageUrl}")
                            }
                        }
                        // Completed carries the generation's id here, whereas the remix branch
                        // reports remixId.
                        emit(
                            GenerationState.Completed(
                                GenerationType.UPSCALE,
                                generation.id,
                                imageUrl,
                            ),
                        )
                    }
                    else -> {
                        emit(GenerationState.Failed(result, response.message, GenerationType.UPSCALE))
                    }
                }
            }
            else -> {
                // Other types throw here; the catch converts this into Failed, so collectors get
                // no exception.
                throw IllegalArgumentException("Unsupported wallpaper type: $itemType")
            }
        }
    }.catch { cause: Throwable ->
        Logger.error(cause) { "Failed to upscale image" }
        // catch only sees exceptions from upstream of it, not from the collector, and the flow
        // completes normally after this Failed.
        emit(GenerationState.Failed(error = ClientError(), type = GenerationType.UPSCALE))
    }
}
