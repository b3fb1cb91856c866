/*
 * Sends a content report for a generated image or remix and returns the server's response. Only
 * the four generated and remix types reach networkService.reportIssue. Any other type throws
 * inside the try, and like a network failure it ends in a logged error and a Unit result.
 */
package app.core

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger
import app.model.WallpaperType
import network.request.ReportRequest

class ReportContent(
    private val type: WallpaperType,
    private val repository: AppRepository,
    private val contentId: String,
    private val ownerId: String,
    private val report: ReportRequest
) {
    /**
     * Returns the server response on success. Returns Unit on any failure, including an
     * unsupported type, so callers must check the result type.
     */
    suspend operator fun invoke(): Any? {
        return try {
            when (type) {
                WallpaperType.UserGeneratedImage,
                WallpaperType.CommunityGeneratedImages,
                WallpaperType.UserGeneratedRemix,
                WallpaperType.CommunityGeneratedRemix -> {
                    // The network request runs on the IO dispatcher.
                    val response = withContext(Dispatchers.IO) {
                        // The owner id goes out as the reason field, and the type's apiName goes
                        // out as the section.
                        repository.networkService.reportIssue(
                            section = type.apiName(),
                            itemId = contentId,
                            reason = ownerId,
                            request = report
                        )
                    }
                    Logger.info("Report submitted generation response $response")
                    response
                }

                else -> throw IllegalArgumentException("Invalid type")
            }
        } catch (e: Throwable) {
            // Cancellation is rethrown before the catch-all handling, so a cancelled caller stops
            // instead of receiving Unit.
            if (e is CancellationException) throw e
            Logger.error(e) { "Error reporting content" }
            Unit
        }
    }
}
