/*
 * Asks the API to rewrite a prompt and turns the reply into a PromptResult: the enhanced text on
 * RequestCreated, otherwise a Failure carrying the mapped error and server message, or ClientError
 * when the call throws.
 */
package app.favourites

import app.generation.ClientError
import app.generation.GenerationUtils
import app.generation.PromptResult
import app.generation.RequestCreated
import logging.Logger
import app.network.dto.WallpaperApi
import kotlinx.coroutines.delay
import kotlinx.serialization.json.Json
import network.request.GeneratePromptRequest

class PromptEnhancer(private val api: WallpaperApi) {

    suspend fun enhancePrompt(prompt: String): PromptResult {
        // Waits 2.5 seconds before every request.
        delay(2500)
        runCatching {
            api.requestPrompt(GeneratePromptRequest(prompt))
        }.onFailure { cause: Throwable ->
            Logger.error(cause) { "Failed to enhance prompt" }
            return PromptResult.Failure(error = ClientError())
        }.onSuccess { response ->
            Logger.info(Json.encodeToString(response))
            return when (val result = GenerationUtils.responseFromCode(response.code)) {
                is RequestCreated -> {
                    // A null data throws here, outside runCatching, so the exception reaches the
                    // caller instead of becoming a Failure.
                    PromptResult.Success(prompt = requireNotNull(response.data))
                }
                else -> {
                    PromptResult.Failure(error = result, message = response.message)
                }
            }
        }
        return PromptResult.Failure(error = ClientError())
    }
}
