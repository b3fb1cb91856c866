/*
 * Implements the WallpaperApi contract with one suspend function per backend endpoint, and every
 * function is built the same way. A fresh HttpRequestBuilder gets a path, optional query
 * parameters or a JSON body, and a method. It is then wrapped in an HttpStatement on the shared
 * client, executed, and the response call is decoded with body(typeInfo) and cast to the declared
 * return type. Most paths are relative; only grantPurchase and refreshPurchase prefix baseUrl.
 * Several counter and purchase calls pick their path from system.type, so one method reaches
 * different endpoints on Android and iOS, and the class holds no mutable state between calls.
 */
package app.datasource.network

import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.request.url
import io.ktor.client.HttpClient
import io.ktor.http.ContentType
import io.ktor.http.HttpMethod
import app.network.dto.AiGenerationDto
import app.network.dto.AiGenerationResponse
import app.network.dto.AiModelsDto
import app.network.dto.AppStateDto
import app.network.dto.DesktopWallpaperDto
import app.network.dto.ForYouWallpaperDto
import app.network.dto.GrantEntitlementResponse
import app.network.dto.LatestDesktopWallpapersWithCountDto
import app.network.dto.LatestForYouWallpapersWithCountDto
import app.network.dto.LatestLiveWallpapersWithCountDto
import app.network.dto.LatestSeriesWallpapersWithCountDto
import app.network.dto.LiveWallpaperDto
import app.network.dto.PromptResponseDto
import app.network.dto.PurchaseRefreshedResponse
import app.network.dto.RecommendationDto
import app.network.dto.RemixGenerationDto
import app.network.dto.RemixGenerationResponse
import app.network.dto.SearchWallpaperDto
import app.network.dto.SeriesDto
import app.network.dto.SeriesWallpaperDto
import app.network.dto.SliderDto
import app.network.dto.SuccessResponseDto
import app.network.dto.UpscaleGenImageResponse
import app.network.dto.UpscaleRemixResponse
import app.network.dto.WallpaperApi
import network.request.GenerateImageRequest
import network.request.GeneratePromptRequest
import network.request.GrantPurchaseRequest
import network.request.IdRequest
import network.request.RemixWallpaperBody
import network.request.ReportRequest
import network.request.UpscaleImageBody
import network.request.UpscaleRemixBody
import network.request.VoteRequest
import io.ktor.client.statement.HttpStatement
import io.ktor.util.InternalAPI
import io.ktor.util.reflect.typeInfo
import app.di.backendUrl
import platform.PlatformType
import platform.SystemInfo

/**
 * The opt-in covers the direct assignments to the builder's body and bodyType, which Ktor marks as
 * internal API.
 */
@OptIn(InternalAPI::class)
class WallpaperApiImpl(
    private val client: HttpClient,
    private val system: SystemInfo
) : WallpaperApi {
    // Absolute base used for the purchase endpoints.
    private val baseUrl = backendUrl("https://backend.example/")

    /**
     * Fetches desktop wallpapers filtered by series product and sorted by ordering, both sent as
     * query parameters. For example, ordering "-id" with product "p1" requests
     * desktop/all?ordering=-id&series__product_id=p1.
     */
    override suspend fun getDesktopWallpapers(
        ordering: String,
        seriesProductId: String,
    ): List<DesktopWallpaperDto> {
        // The statement is only a description of the request; nothing is sent until execute() runs
        // in the return line.
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                // The path carries no scheme or host of its own, so which server it reaches
                // depends on how the injected client is set up.
                url("desktop/all")
                // parameter() appends a non-null value as given, so an empty ordering still sends
                // "ordering=" instead of dropping the key.
                parameter("ordering", ordering)
                parameter("series__product_id", seriesProductId)
                method = HttpMethod.Get
            },
            client = client
        )
        // body() is driven by typeInfo. The `as` cast only checks the outer List type because
        // generics are erased, so element types rest on the deserializer honoring typeInfo.
        return call.execute().call.body(info = typeInfo<List<DesktopWallpaperDto>>()) as List<DesktopWallpaperDto>
    }

    /**
     * Returns tag names as plain strings for the given tag.
     */
    override suspend fun searchWallpapersByTag(tag: String): List<String> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                // The tag is interpolated into the path as-is, so a tag containing '/', '?' or '#'
                // changes the URL that is requested.
                url("wallpapers/search/tags/$tag")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<String>>()) as List<String>
    }

    /**
     * Counts one use of a series, choosing the counter by platform. With id "7", Android requests
     * series/increment_apply_count/7 and iOS requests series/increment_download_count/7, which is
     * the same path incrementSeriesDownloadCount uses.
     */
    override suspend fun incrementSeriesApplyCount(seriesId: String): SuccessResponseDto {
        // The when is used as a value, so it must cover every PlatformType; a new platform needs a
        // branch here and in each other platform switch in this class.
        val action = when (system.type) {
            PlatformType.ANDROID -> {
                "series/increment_apply_count/$seriesId"
            }

            PlatformType.IOS -> {
                "series/increment_download_count/$seriesId"
            }
        }
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(action)
                // The PUT carries no body; the id travels only in the path.
                method = HttpMethod.Put
            },
            client = client
        )
        // The response is decoded as a success wrapper; whether an error status throws before this
        // point depends on the client's configuration.
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Posts request as JSON to remix/v2 and decodes the generation result.
     */
    override suspend fun createAiGeneration(request: GenerateImageRequest): AiGenerationResponse {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix/v2")
                // Every call that assigns body also sets this JSON Content-Type, because the body
                // is handed over as an object and its encoding is left to the client's
                // serialization setup.
                header("Content-Type", ContentType.Application.Json.toString())
                body = request
                // bodyType tells the encoder the declared type of body, so it has to name the same
                // type as the object assigned above it.
                bodyType = typeInfo<GenerateImageRequest>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<AiGenerationResponse>()) as AiGenerationResponse
    }

    /**
     * Uses the same JSON POST shape as createAiGeneration, against remix/v2/upscale; upscaleRemix
     * is the unversioned counterpart on remix/upscale.
     */
    override suspend fun upscaleGenImage(request: UpscaleImageBody): UpscaleGenImageResponse {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix/v2/upscale")
                header("Content-Type", ContentType.Application.Json.toString())
                body = request
                bodyType = typeInfo<UpscaleImageBody>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<UpscaleGenImageResponse>()) as UpscaleGenImageResponse
    }

    /**
     * Unlike the series, desktop and for-you counters, this remix counter uses one fixed path on
     * every platform.
     */
    override suspend fun incrementRemixApplyCount(id: String): SuccessResponseDto {
        val url = "remix/increment_apply_count/$id"
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(url)
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Resolves a batch of ids into full live wallpaper records in one POST. The trailing slash in
     * lwp/all_ids/ is part of the path that is sent.
     */
    override suspend fun getLiveWallpaperIds(request: IdRequest): List<LiveWallpaperDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("lwp/all_ids/")
                header("Content-Type", ContentType.Application.Json.toString())
                // A new IdRequest is built from request.ids alone, so only the ids reach the body,
                // whatever else request carries.
                body = IdRequest(request.ids)
                bodyType = typeInfo<IdRequest>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<LiveWallpaperDto>>()) as List<LiveWallpaperDto>
    }

    /**
     * Decodes a wrapper object holding the latest desktop items together with a count, not a bare
     * list.
     */
    override suspend fun getLatestDesktopWallpapers(): LatestDesktopWallpapersWithCountDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("desktop/latest_5")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<LatestDesktopWallpapersWithCountDto>()) as LatestDesktopWallpapersWithCountDto
    }

    /**
     * Posts the prompt request as JSON to prompt/v2 and decodes the returned prompt object.
     */
    override suspend fun requestPrompt(request: GeneratePromptRequest): PromptResponseDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("prompt/v2")
                header("Content-Type", ContentType.Application.Json.toString())
                body = request
                bodyType = typeInfo<GeneratePromptRequest>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<PromptResponseDto>()) as PromptResponseDto
    }

    /**
     * Uses the same platform split as incrementSeriesApplyCount. Android requests
     * desktop/increment_apply_count/{id}, and iOS requests desktop/increment_download_count/{id},
     * the same path incrementDesktopDownloadCount always uses.
     */
    override suspend fun incrementDesktopApplyCount(id: String): SuccessResponseDto {
        val action = when (system.type) {
            PlatformType.ANDROID -> {
                "desktop/increment_apply_count/$id"
            }

            PlatformType.IOS -> {
                "desktop/increment_download_count/$id"
            }
        }
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(action)
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Sends only ordering as a query parameter; unlike the desktop and series listings, it has no
     * series product filter.
     */
    override suspend fun getLiveWallpapers(ordering: String): List<LiveWallpaperDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("lwp/all")
                parameter("ordering", ordering)
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<LiveWallpaperDto>>()) as List<LiveWallpaperDto>
    }

    /**
     * Lists series collections from the v2 endpoint; voting on them goes to the separately named
     * series_collection/vote path.
     */
    override suspend fun getSeriesCollections(): List<SeriesDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("series/collections/all/v2")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<SeriesDto>>()) as List<SeriesDto>
    }

    /**
     * Returns style names as plain strings; getRemixesByStyle and getAiGenerationsByStyle each
     * take a style string in their path.
     */
    override suspend fun getRemixStyles(): List<String> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix/styles")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<String>>()) as List<String>
    }

    /**
     * Fetches every record from wallpapers/all in one unpaged GET, so the whole list is decoded
     * into memory at once.
     */
    override suspend fun getAllWallpapers(): List<SearchWallpaperDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("wallpapers/all")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<SearchWallpaperDto>>()) as List<SearchWallpaperDto>
    }

    /**
     * Sends the vote as a JSON POST; the reply only signals success.
     */
    override suspend fun voteSeriesCollection(request: VoteRequest): SuccessResponseDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("series_collection/vote")
                header("Content-Type", ContentType.Application.Json.toString())
                body = request
                bodyType = typeInfo<VoteRequest>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Posts request as JSON to the purchase grant endpoint, choosing the path by platform and
     * making it absolute with baseUrl, unlike most calls here.
     */
    override suspend fun grantPurchase(request: GrantPurchaseRequest): GrantEntitlementResponse {
        val action = when (system.type) {
            PlatformType.ANDROID -> {
                "purchase/grant"
            }

            PlatformType.IOS -> {
                "purchase/grant/ios"
            }
        }
        // Plain concatenation adds no separator, so baseUrl must end with '/'. On iOS, the result
        // is baseUrl followed directly by purchase/grant/ios.
        val url = baseUrl + action
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                // Because the string is absolute, url() takes the scheme and host from it rather
                // than from any client default.
                url(url)
                header("Content-Type", ContentType.Application.Json.toString())
                body = request
                bodyType = typeInfo<GrantPurchaseRequest>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<GrantEntitlementResponse>()) as GrantEntitlementResponse
    }

    /**
     * Live wallpaper counter with one fixed path on every platform.
     */
    override suspend fun incrementLiveWallpaperCount(id: String): SuccessResponseDto {
        val url = "lwp/increment_apply_count/$id"
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(url)
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Batch lookup of desktop wallpapers by id, posted to desktop/all_ids/ with the same rebuilt
     * IdRequest body as the live and series lookups.
     */
    override suspend fun getDesktopWallpaperIds(request: IdRequest): List<DesktopWallpaperDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("desktop/all_ids/")
                header("Content-Type", ContentType.Application.Json.toString())
                body = IdRequest(request.ids)
                bodyType = typeInfo<IdRequest>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<DesktopWallpaperDto>>()) as List<DesktopWallpaperDto>
    }

    /**
     * Fetches slider entries from the v2 slider endpoint as a plain list.
     */
    override suspend fun getSliders(): List<SliderDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("slider/all/v2")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<SliderDto>>()) as List<SliderDto>
    }

    /**
     * Fetches the single app-state object; the version segment v4 is fixed in the path.
     */
    override suspend fun getAppState(): AppStateDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("app-state/v4")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<AppStateDto>()) as AppStateDto
    }

    /**
     * Fetches the list of available AI models.
     */
    override suspend fun getAiModels(): List<AiModelsDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("models")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<AiModelsDto>>()) as List<AiModelsDto>
    }

    /**
     * Fetches every v2 AI generation from remix/v2/all in one unpaged GET.
     */
    override suspend fun getAiGenerations(): List<AiGenerationDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix/v2/all")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<AiGenerationDto>>()) as List<AiGenerationDto>
    }

    /**
     * Decodes a wrapper holding the latest series items together with a count.
     */
    override suspend fun getLatestSeriesWallpapers(): LatestSeriesWallpapersWithCountDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("series/latest_15")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<LatestSeriesWallpapersWithCountDto>()) as LatestSeriesWallpapersWithCountDto
    }

    /**
     * Fetches recommendations from the search service's recommendation path with no parameters.
     */
    override suspend fun getRecommendedWallpapers(): List<RecommendationDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("wallpapers/search/recommendation")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<RecommendationDto>>()) as List<RecommendationDto>
    }

    /**
     * Decodes a wrapper holding the latest live wallpapers together with a count.
     */
    override suspend fun getLatestLiveWallpapers(): LatestLiveWallpapersWithCountDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("lwp/latest_15")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<LatestLiveWallpapersWithCountDto>()) as LatestLiveWallpapersWithCountDto
    }

    /**
     * Posts request as JSON to the unversioned remix endpoint, which is the counterpart of
     * createAiGeneration's remix/v2.
     */
    override suspend fun uploadRemix(request: RemixWallpaperBody): RemixGenerationResponse {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix")
                header("Content-Type", ContentType.Application.Json.toString())
                body = request
                bodyType = typeInfo<RemixWallpaperBody>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<RemixGenerationResponse>()) as RemixGenerationResponse
    }

    /**
     * Decodes a wrapper holding the latest for-you items together with a count.
     */
    override suspend fun getLatestForYouWallpapers(): LatestForYouWallpapersWithCountDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("for_you/latest_15")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<LatestForYouWallpapersWithCountDto>()) as LatestForYouWallpapersWithCountDto
    }

    /**
     * Fetches every unversioned remix from remix/all in one unpaged GET.
     */
    override suspend fun getRemixes(): List<RemixGenerationDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix/all")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<RemixGenerationDto>>()) as List<RemixGenerationDto>
    }

    /**
     * Uses the same query shape as getDesktopWallpapers, with ordering and series__product_id, but
     * against series/all, and it decodes series items.
     */
    override suspend fun getSeriesWallpapers(
        ordering: String,
        seriesProductId: String
    ): List<SeriesWallpaperDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("series/all")
                parameter("ordering", ordering)
                parameter("series__product_id", seriesProductId)
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<SeriesWallpaperDto>>()) as List<SeriesWallpaperDto>
    }

    /**
     * Counter for v2 generations; like the remix and live counters, its path does not depend on
     * platform.
     */
    override suspend fun incrementAiGenerationCount(id: String): SuccessResponseDto {
        val url = "remix/v2/increment_apply_count/$id"
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(url)
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Batch lookup of for-you wallpapers by id, posted to for_you/all_ids/ with a rebuilt
     * IdRequest body.
     */
    override suspend fun getForYouWallpaperIds(request: IdRequest): List<ForYouWallpaperDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("for_you/all_ids/")
                header("Content-Type", ContentType.Application.Json.toString())
                body = IdRequest(request.ids)
                bodyType = typeInfo<IdRequest>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<ForYouWallpaperDto>>()) as List<ForYouWallpaperDto>
    }

    /**
     * Fetches the for-you list with a GET to for_you/all.
     */
    override suspend fun getForYouWallpapers(radical: String): List<ForYouWallpaperDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("for_you/all")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<ForYouWallpaperDto>>()) as List<ForYouWallpaperDto>
    }

    /**
     * Posts request as JSON to remix/upscale and decodes the upscale result.
     */
    override suspend fun upscaleRemix(request: UpscaleRemixBody): UpscaleRemixResponse {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix/upscale")
                header("Content-Type", ContentType.Application.Json.toString())
                body = request
                bodyType = typeInfo<UpscaleRemixBody>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<UpscaleRemixResponse>()) as UpscaleRemixResponse
    }

    /**
     * The style is interpolated raw, so style "anime" gives remix/all/anime, and a '/' inside
     * style would add a path segment.
     */
    override suspend fun getRemixesByStyle(style: String): List<RemixGenerationDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix/all/$style")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<RemixGenerationDto>>()) as List<RemixGenerationDto>
    }

    /**
     * Platform split matching the series and desktop counters. On iOS this reaches
     * for_you/increment_download_count/{id}, the same path incrementForYouDownloadCount uses.
     */
    override suspend fun incrementForYouApplyCount(id: String): SuccessResponseDto {
        val action = when (system.type) {
            PlatformType.ANDROID -> {
                "for_you/increment_apply_count/$id"
            }

            PlatformType.IOS -> {
                "for_you/increment_download_count/$id"
            }
        }
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(action)
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * GETs refreshed purchase data for id, split by platform and made absolute like grantPurchase.
     * With id "p9", Android requests baseUrl plus purchase/refresh/p9, and iOS requests baseUrl
     * plus purchase/refresh/ios/p9.
     */
    override suspend fun refreshPurchase(id: String): PurchaseRefreshedResponse {
        val action = when (system.type) {
            PlatformType.ANDROID -> {
                "purchase/refresh/$id"
            }

            PlatformType.IOS -> {
                "purchase/refresh/ios/$id"
            }
        }
        val url = baseUrl + action
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(url)
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<PurchaseRefreshedResponse>()) as PurchaseRefreshedResponse
    }

    /**
     * v2 counterpart of getRemixesByStyle, with the same raw style segment, decoding AI generation
     * records.
     */
    override suspend fun getAiGenerationsByStyle(style: String): List<AiGenerationDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix/v2/all/$style")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<AiGenerationDto>>()) as List<AiGenerationDto>
    }

    /**
     * Batch lookup of series wallpapers by id, posted to series/all_ids/ with a rebuilt IdRequest
     * body.
     */
    override suspend fun getSeriesWallpaperIds(request: IdRequest): List<SeriesWallpaperDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("series/all_ids/")
                header("Content-Type", ContentType.Application.Json.toString())
                body = IdRequest(request.ids)
                bodyType = typeInfo<IdRequest>()
                method = HttpMethod.Post
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<SeriesWallpaperDto>>()) as List<SeriesWallpaperDto>
    }

    /**
     * Files a report through a PUT whose path names the section, item and reason, while request
     * travels as the JSON body.
     */
    override suspend fun reportIssue(
        section: String,
        itemId: String,
        reason: String,
        request: ReportRequest,
    ): SuccessResponseDto {
        // All three strings become path segments as given. For example, section "desktop", itemId
        // "42" and reason "spam" give report/desktop/42/spam.
        val url = "report/$section/$itemId/$reason"
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url(url)
                header("Content-Type", ContentType.Application.Json.toString())
                body = request
                bodyType = typeInfo<ReportRequest>()
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Always hits the series download counter, whatever the platform, whereas
     * incrementSeriesApplyCount chooses its path by platform.
     */
    override suspend fun incrementSeriesDownloadCount(id: String): SuccessResponseDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("series/increment_download_count/$id")
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Always hits the for-you download counter, independent of system.type.
     */
    override suspend fun incrementForYouDownloadCount(id: String): SuccessResponseDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("for_you/increment_download_count/$id")
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Always hits the desktop download counter, independent of system.type.
     */
    override suspend fun incrementDesktopDownloadCount(id: String): SuccessResponseDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("desktop/increment_download_count/$id")
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Records an apply event for id with requestBody sent as JSON through a PUT; reportContentView
     * differs only in the view segment of the path.
     */
    override suspend fun reportContentApply(id: String, requestBody: ReportRequest): SuccessResponseDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("report/apply/$id")
                header("Content-Type", ContentType.Application.Json.toString())
                body = requestBody
                bodyType = typeInfo<ReportRequest>()
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * View-event twin of reportContentApply, sending the same ReportRequest body to
     * report/view/{id}.
     */
    override suspend fun reportContentView(id: String, requestBody: ReportRequest): SuccessResponseDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("report/view/$id")
                header("Content-Type", ContentType.Application.Json.toString())
                body = requestBody
                bodyType = typeInfo<ReportRequest>()
                method = HttpMethod.Put
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    /**
     * Fetches series/{id} with token sent as the user_id query parameter, and decodes a list even
     * though one id is requested.
     */
    override suspend fun getSeriesItem(id: String, token: String): List<SeriesWallpaperDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("series/$id")
                parameter("user_id", token)
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<SeriesWallpaperDto>>()) as List<SeriesWallpaperDto>
    }

    /**
     * Unlike getSeriesItem, this decodes a single object and sends no user id.
     */
    override suspend fun getForYouItem(id: String): ForYouWallpaperDto {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("for_you/$id")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<ForYouWallpaperDto>()) as ForYouWallpaperDto
    }

    /**
     * The category goes into the path and the token into the user_id query parameter, so category
     * "nature" requests series/category/nature with user_id appended.
     */
    override suspend fun getSeries(token: String, category: String): List<SeriesWallpaperDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("series/category/$category")
                parameter("user_id", token)
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<SeriesWallpaperDto>>()) as List<SeriesWallpaperDto>
    }

    /**
     * Here the token is a path segment rather than a query parameter, so it appears directly in
     * remix/user/{token}.
     */
    override suspend fun getUserGenRemixes(token: String): List<RemixGenerationDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix/user/$token")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<RemixGenerationDto>>()) as List<RemixGenerationDto>
    }

    /**
     * v2 counterpart of getUserGenRemixes that follows the same token-in-path rule and decodes AI
     * generation records.
     */
    override suspend fun getUserGenImages(token: String): List<AiGenerationDto> {
        val call = HttpStatement(
            builder = HttpRequestBuilder().apply {
                url("remix/v2/user/$token")
                method = HttpMethod.Get
            },
            client = client
        )
        return call.execute().call.body(info = typeInfo<List<AiGenerationDto>>()) as List<AiGenerationDto>
    }
}
