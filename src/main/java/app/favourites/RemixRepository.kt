/*
 * Requests a remix of an existing wallpaper on a cold flow and records the outcome locally,
 * reporting each step as a generation state. After emitting progress, it sends the wallpaper's
 * identifiers, styles and strength to the server and maps the response code. On acceptance it
 * stores the sparks balance, then the returned wallpaper in the feed table matching its original
 * type, then the remix in the user's history. A rejection emits a failure with the server message.
 * Any thrown exception becomes a failure with a client error.
 */
package app.favourites

import app.auth.AuthGateway
import app.generation.ClientError
import app.generation.GenerationState
import app.generation.GenerationType
import app.generation.GenerationUtils
import app.generation.PromptStrength
import app.generation.RequestCreated
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.network.dto.RemixGenerationDto
import app.network.dto.WallpaperApi
import preferences.UserPreferences
import app.wallpaper.UserRemixGenerationDao
import app.wallpaper.SeriesWallpaperDao
import app.wallpaper.ForYouWallpaperDao
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.serialization.json.Json
import network.request.RemixWallpaperBody

class RemixRepository(
    private val api: WallpaperApi,
    private val appStore: UserPreferences,
    private val authGateway: AuthGateway,
    private val seriesDao: SeriesWallpaperDao,
    private val forYouDao: ForYouWallpaperDao,
    private val userRemixGenerationDao: UserRemixGenerationDao,

    ) {
    fun remixWallpaper(
        wallpaper: WallpaperDomain,
        selectedStyle: List<String>,
        promptStrength: PromptStrength,
        prompt: String,
    ): Flow<GenerationState> =
        flow {
            emit(GenerationState.Progress(GenerationType.REMIX))
            val userid = authGateway.getAccessToken()

            // Enums travel as their names, and the styles as one comma-joined string, so ["neon",
            // "retro"] becomes "neon,retro".
            val createRemixRequest =
                RemixWallpaperBody(
                    userId = userid,
                    wallpaperId = wallpaper.id,
                    wallpaperUrl = wallpaper.url,
                    wallpaperThumbnail = wallpaper.thumbnail,
                    selectedStyle = selectedStyle.joinToString(","),
                    wallpaperType = wallpaper.type.name,
                    promptStrength = promptStrength.name,
                    wallpaperCategory = wallpaper.categoryOrSeries,
                    prompt = prompt,
                )

            val createRemixResponse =
                api.uploadRemix(createRemixRequest)

            logging.Logger.log(
                Json.encodeToString(createRemixResponse),
            )

            val generationState =
                GenerationUtils.responseFromCode(createRemixResponse.code)

            // A rejection is logged and emitted with the server message as given, then ends the
            // flow before any database write.
            if (generationState !is RequestCreated) {
                logging.Logger.log(
                    "Failed to generate remix wallpaper: $generationState ${createRemixResponse.message}",
                )
                emit(
                    GenerationState.Failed(
                        generationState,
                        createRemixResponse.message,
                        GenerationType.REMIX,
                    ))
                return@flow
            }

            // Update UserStore with the new sparks
            appStore.setTotalSparks(requireNotNull(createRemixResponse.data?.currentSparks))

            // Throws into the catch branch if the payload is missing; the converted entity
            // supplies the original type, remix id and image URL used below.
            val generatedWallpaper =
                requireNotNull(createRemixResponse.data).toEntity()

            // Save to database based on type
            when (WallpaperType.valueOf(generatedWallpaper.originalWallpaperType)) {
                // valueOf above throws for a name that is not a WallpaperType constant, and any
                // constant other than ForYou or Series reaches the error branch; both end in the
                // ClientError failure.
                WallpaperType.ForYou -> {
                    // Stored only when the payload includes a For You entry; a missing entry skips
                    // the insert without failing.
                    createRemixResponse.data.wallpaper.forYou
                        ?.let { forYouDao.insert(it) }
                }

                WallpaperType.Series -> {
                    createRemixResponse.data.wallpaper.series
                        ?.let { seriesDao.insert(it) }
                }

                else -> error("Unsupported wallpaper type")
            }

            // Built with the payload as receiver, so every field comes from the server response,
            // not from the wallpaper argument.
            val userRemixGeneration = with(createRemixResponse.data) {
                RemixGenerationDto(
                    id = id,
                    output = output,
                    thumbnailUrl = thumbnailUrl,
                    type = type,
                    style = style,
                    generatedAt = requestTimestamp,
                    wallpaper = this.wallpaper,
                )
            }

            // Runs after the feed table write, so a failure here leaves that row stored while the
            // flow reports a client error.
            userRemixGenerationDao.insert(userRemixGeneration)

            // Completed uses the remix id and image URL from the converted entity rather than the
            // payload's id and output fields.
            emit(
                GenerationState.Completed(
                    GenerationType.REMIX,
                    generatedWallpaper.remixId,
                    generatedWallpaper.imageUrl,
                ),
            )
        }.catch { t ->
            logging.Logger.error(t) { "Failed to generate remix wallpaper" }
            // Failures reported here carry no message, unlike server rejections, which pass the
            // response message through.
            emit(
                GenerationState.Failed(
                    ClientError(),
                    null,
                    GenerationType.REMIX,
                ))
        }
}
