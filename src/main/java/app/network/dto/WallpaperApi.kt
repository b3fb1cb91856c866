/*
 * Declares every backend call as a suspend function that returns decoded DTOs, so all callers must
 * run in a coroutine. Each wallpaper type has up to three listing shapes: a full list, a latest
 * page with a total count, and a lookup by IdRequest. Calls tied to a user take a token argument.
 * Generation, upload and upscale calls post a request body and decode a type specific to that
 * call. Count and report calls return only a SuccessResponseDto.
 */
package app.network.dto

import network.request.GenerateImageRequest
import network.request.GeneratePromptRequest
import network.request.GrantPurchaseRequest
import network.request.IdRequest
import network.request.RemixWallpaperBody
import network.request.ReportRequest
import network.request.UpscaleImageBody
import network.request.UpscaleRemixBody
import network.request.VoteRequest

/**
 * The wallpaper backend, implemented over HTTP by WallpaperApiImpl. An empty seriesProductId
 * asks for every series.
 */
interface WallpaperApi {
    /**
     * Both parameters have defaults, so a bare call asks for every series ordered by "-created".
     * The ordering string is passed on as given.
     */
    suspend fun getDesktopWallpapers(ordering: String = "-created", seriesProductId: String = ""): List<DesktopWallpaperDto>
    /**
     * Returns one page plus total_count, so callers can tell how many items exist beyond the page.
     */
    suspend fun getLatestDesktopWallpapers(): LatestDesktopWallpapersWithCountDto
    /**
     * Returns the DTOs for the ids in the IdRequest rather than a paged list.
     */
    suspend fun getDesktopWallpaperIds(request: IdRequest): List<DesktopWallpaperDto>
    suspend fun getLiveWallpapers(ordering: String = "-created"): List<LiveWallpaperDto>
    suspend fun getLatestLiveWallpapers(): LatestLiveWallpapersWithCountDto
    suspend fun getLiveWallpaperIds(request: IdRequest): List<LiveWallpaperDto>
    suspend fun getForYouWallpapers(radical: String = ""): List<ForYouWallpaperDto>
    suspend fun getLatestForYouWallpapers(): LatestForYouWallpapersWithCountDto
    suspend fun getForYouWallpaperIds(request: IdRequest): List<ForYouWallpaperDto>
    /**
     * Decodes a single DTO, unlike getSeriesItem, which returns a list for one id.
     */
    suspend fun getForYouItem(id: String): ForYouWallpaperDto
    suspend fun getSeriesWallpapers(ordering: String = "-created", seriesProductId: String = ""): List<SeriesWallpaperDto>
    suspend fun getLatestSeriesWallpapers(): LatestSeriesWallpapersWithCountDto
    suspend fun getSeriesWallpaperIds(request: IdRequest): List<SeriesWallpaperDto>
    /**
     * Needs the token as well as the id, and returns a list.
     */
    suspend fun getSeriesItem(id: String, token: String): List<SeriesWallpaperDto>
    suspend fun getSeries(token: String, category: String): List<SeriesWallpaperDto>
    suspend fun getSeriesCollections(): List<SeriesDto>
    suspend fun voteSeriesCollection(request: VoteRequest): SuccessResponseDto
    suspend fun getSliders(): List<SliderDto>
    suspend fun getAllWallpapers(): List<SearchWallpaperDto>
    suspend fun getRecommendedWallpapers(): List<RecommendationDto>
    /**
     * Returns plain strings rather than wallpaper DTOs.
     */
    suspend fun searchWallpapersByTag(tag: String): List<String>
    suspend fun getAppState(): AppStateDto
    suspend fun getAiModels(): List<AiModelsDto>
    suspend fun getRemixStyles(): List<String>
    suspend fun getRemixes(): List<RemixGenerationDto>
    suspend fun getRemixesByStyle(style: String): List<RemixGenerationDto>
    /**
     * The user's own remixes need the token; the public remix lists above do not.
     */
    suspend fun getUserGenRemixes(token: String): List<RemixGenerationDto>
    suspend fun getAiGenerations(): List<AiGenerationDto>
    suspend fun getAiGenerationsByStyle(style: String): List<AiGenerationDto>
    /**
     * The same token rule applies to the user's generated images.
     */
    suspend fun getUserGenImages(token: String): List<AiGenerationDto>
    /**
     * Each of these posts its request body and decodes its own response type.
     */
    suspend fun createAiGeneration(request: GenerateImageRequest): AiGenerationResponse
    suspend fun uploadRemix(request: RemixWallpaperBody): RemixGenerationResponse
    suspend fun upscaleGenImage(request: UpscaleImageBody): UpscaleGenImageResponse
    suspend fun upscaleRemix(request: UpscaleRemixBody): UpscaleRemixResponse
    suspend fun requestPrompt(request: GeneratePromptRequest): PromptResponseDto
    /**
     * grantPurchase posts a GrantPurchaseRequest, while refreshPurchase takes only an id.
     */
    suspend fun grantPurchase(request: GrantPurchaseRequest): GrantEntitlementResponse
    suspend fun refreshPurchase(id: String): PurchaseRefreshedResponse
    /**
     * The increment calls take only an id and return SuccessResponseDto, so no updated count comes
     * back.
     */
    suspend fun incrementSeriesApplyCount(seriesId: String): SuccessResponseDto
    suspend fun incrementForYouApplyCount(id: String): SuccessResponseDto
    suspend fun incrementDesktopApplyCount(id: String): SuccessResponseDto
    suspend fun incrementLiveWallpaperCount(id: String): SuccessResponseDto
    suspend fun incrementRemixApplyCount(id: String): SuccessResponseDto
    suspend fun incrementAiGenerationCount(id: String): SuccessResponseDto
    suspend fun incrementSeriesDownloadCount(id: String): SuccessResponseDto
    suspend fun incrementForYouDownloadCount(id: String): SuccessResponseDto
    suspend fun incrementDesktopDownloadCount(id: String): SuccessResponseDto
    /**
     * The section, item id and reason go as separate arguments beside the ReportRequest body.
     */
    suspend fun reportIssue(section: String, itemId: String, reason: String, request: ReportRequest): SuccessResponseDto
    suspend fun reportContentApply(id: String, requestBody: ReportRequest): SuccessResponseDto
    suspend fun reportContentView(id: String, requestBody: ReportRequest): SuccessResponseDto
}
