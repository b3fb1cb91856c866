/*
 * Runs one AI wallpaper generation as a cold flow, so each collection repeats the whole sequence,
 * including the network call. It emits progress, optionally rewrites the prompt, and sends the
 * request. The response code is mapped to a state. On acceptance it stores the new sparks balance
 * and a local history record, then emits a completed state. A server rejection ends in a failed
 * state with the mapped code and message. Any thrown exception becomes a failed state with a
 * client error and no message.
 */
package app.favourites

import app.auth.AuthGateway
import app.generation.ClientError
import app.generation.GenerationState
import app.generation.GenerationType
import app.generation.GenerationUtils
import app.generation.PromptResult
import app.generation.RequestCreated
import app.network.dto.AiGenerationDto
import app.network.dto.WallpaperApi
import preferences.UserPreferences
import platform.SystemInfo
import platform.PlatformType
import app.wallpaper.UserAiGenerationDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import network.request.GenerateImageRequest

class AiWallpaperRepository(
    private val api: WallpaperApi,
    private val appStore: UserPreferences,
    private val authGateway: AuthGateway,
    private val userGeneratedImageDao: UserAiGenerationDao,
    private val system: SystemInfo,
    private val promptEnhancer: PromptEnhancer,

) {
    fun generateWallpaper(
        prompt: String,
        model: String,
    ): Flow<GenerationState> =
        flow {
            // Emitted before any suspending work, so collectors see progress even if the token
            // lookup or network call then fails.
            emit(GenerationState.Progress(GenerationType.WALLPAPER))

            // The access token is what the request sends as its user id.
            val userid = authGateway.getAccessToken()

            val enhancedPrompt = promptEnhancer.enhancePrompt(prompt)
            // Starts as the raw prompt, so an enhancer failure falls back to what the user typed;
            // only a success replaces it.
            var finalPrompt = prompt
            when (enhancedPrompt) {
                is PromptResult.Failure -> {
                }

                is PromptResult.Success -> {
                    finalPrompt = enhancedPrompt.prompt
                }
            }

            val createImageRequest =
                GenerateImageRequest(
                    isIos = system.type == PlatformType.IOS,
                    userId = userid,
                    prompt = finalPrompt,
                    model = model,
                )

            val createImageResponse =
                api.createAiGeneration(createImageRequest)

            logging.Logger.log(
                Json.encodeToString(createImageResponse),
            )

            val generationState =
                GenerationUtils.responseFromCode(createImageResponse.code)

            // Any mapped state other than RequestCreated counts as a rejection: one failure is
            // emitted and the flow stops before any sparks or history are written.
            if (generationState !is RequestCreated) {
                emit(
                    GenerationState.Failed(
                        generationState,
                        "Generation failed with ${createImageResponse.message}",
                        GenerationType.WALLPAPER,
                    ))
                return@flow
            }

            // Update UserStore with the new sparks
            appStore.setTotalSparks(requireNotNull(createImageResponse.data?.currentSparks))

            // Inside this block names resolve against the response payload, so this.model is the
            // model the server reports, not the requested one.
            with(createImageResponse.data ?: return@flow) {
                // The stored record keeps the prompt as the user typed it, not the enhanced one
                userGeneratedImageDao.insertAll(
                    listOf(
                        AiGenerationDto(
                            id = id,
                            imageUrl = imageUrl,
                            thumbnailUrl = null,
                            model = this.model,
                            generatedAt = requestTimestamp,
                            prompt = prompt,
                            upscale = upscale,
                        ),
                    ))

                // Completed carries the server-side id and image URL and is emitted only after the
                // local insert returns.
                emit(
                    GenerationState.Completed(
                        GenerationType.WALLPAPER,
                        id,
                        imageUrl,
                    ),
                )
            }
        }.catch { t ->
            logging.Logger.error(t) { "Failed to generate AI wallpaper" }
            // Reached for exceptions thrown in the flow body, such as a failed token lookup, a
            // network error or missing response data, including the requireNotNull on sparks.
            emit(
                GenerationState.Failed(
                    ClientError(),
                    null,
                    GenerationType.WALLPAPER,
                ))
        }
}
