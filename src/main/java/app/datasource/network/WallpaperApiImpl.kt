package app.datasource.network

import app.network.builder.RequestBuilder
import app.network.builder.header
import app.network.builder.parameter
import app.network.builder.url
import app.network.client.HttpClient
import app.network.common.ContentTypes
import app.network.common.RequestPolicy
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
import app.network.response.HttpCall
import platform.PlatformType
import platform.SystemInfo
import typeinfo.createTypeInfo

class WallpaperApiImpl(
    private val client: HttpClient,
    private val system: SystemInfo
) : WallpaperApi {
    // Absolute base used for the purchase endpoints.
    private val baseUrl = "https://backend.example/"

    override suspend fun getDesktopWallpapers(
        ordering: String,
        seriesProductId: String,
    ): List<DesktopWallpaperDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("desktop/all")
                parameter("ordering", ordering)
                // The query key uses a double underscore, and the server sees it exactly as
                // written. The series list sends the same key.
                parameter("series__product_id", seriesProductId)
                policy = RequestPolicy.read()
            },
            engine = client
        )
        // read() is driven by typeInfo. The `as` cast only checks the outer List type because
        // generics are erased, so element types rest on the deserializer honoring createTypeInfo.
        return call.execute().reader().read(typeInfo = createTypeInfo<List<DesktopWallpaperDto>>()) as List<DesktopWallpaperDto>
    }

    override suspend fun searchWallpapersByTag(tag: String): List<String> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // The tag is put into the path, not sent as a query parameter.
                url("wallpapers/search/tags/$tag")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<String>>()) as List<String>
    }

    override suspend fun incrementSeriesApplyCount(seriesId: String): SuccessResponseDto {
        // Android reports this action as an apply and iOS as a download, so the two counters on
        // the server grow from different platforms. Both routes take the same seriesId segment.
        val action = when (system.type) {
            PlatformType.ANDROID -> {
                "series/increment_apply_count/$seriesId"
            }

            PlatformType.IOS -> {
                "series/increment_download_count/$seriesId"
            }
        }
        val call = HttpCall(
            request = RequestBuilder().apply {
                url(action)
                policy = RequestPolicy.update()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    override suspend fun createAiGeneration(request: GenerateImageRequest): AiGenerationResponse {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // Generation goes to "remix/v2", while uploadRemix posts to plain "remix"; the two
                // take different bodies and return different responses.
                url("remix/v2")
                // Content-Type is set by hand next to body and bodyType. bodyType must name the
                // body's own type, or serialization uses the wrong shape.
                header("Content-Type", ContentTypes.Json.value())
                body = request
                bodyType = createTypeInfo<GenerateImageRequest>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<AiGenerationResponse>()) as AiGenerationResponse
    }

    override suspend fun upscaleGenImage(request: UpscaleImageBody): UpscaleGenImageResponse {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // The v2 upscale takes UpscaleImageBody; the older "remix/upscale" takes
                // UpscaleRemixBody.
                url("remix/v2/upscale")
                header("Content-Type", ContentTypes.Json.value())
                body = request
                bodyType = createTypeInfo<UpscaleImageBody>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<UpscaleGenImageResponse>()) as UpscaleGenImageResponse
    }

    override suspend fun incrementRemixApplyCount(id: String): SuccessResponseDto {
        // The remix counter has a single route on both platforms, unlike the series, desktop and
        // For You counters.
        val url = "remix/increment_apply_count/$id"
        val call = HttpCall(
            request = RequestBuilder().apply {
                url(url)
                policy = RequestPolicy.update()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    override suspend fun getLiveWallpaperIds(request: IdRequest): List<LiveWallpaperDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("lwp/all_ids/")
                header("Content-Type", ContentTypes.Json.value())
                // The body is rebuilt from request.ids alone, so only the ids reach the wire. The
                // call is a lookup but goes out with the write policy, as a JSON POST-style
                // request. The trailing slash in "all_ids/" is part of the path as sent; the list
                // routes have none.
                body = IdRequest(request.ids)
                bodyType = createTypeInfo<IdRequest>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<LiveWallpaperDto>>()) as List<LiveWallpaperDto>
    }

    override suspend fun getLatestDesktopWallpapers(): LatestDesktopWallpapersWithCountDto {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // The count is part of the route name. This route ends in 5, while the series,
                // live and For You "latest" routes end in 15.
                url("desktop/latest_5")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<LatestDesktopWallpapersWithCountDto>()) as LatestDesktopWallpapersWithCountDto
    }

    override suspend fun requestPrompt(request: GeneratePromptRequest): PromptResponseDto {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("prompt/v2")
                header("Content-Type", ContentTypes.Json.value())
                body = request
                bodyType = createTypeInfo<GeneratePromptRequest>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<PromptResponseDto>()) as PromptResponseDto
    }

    override suspend fun incrementDesktopApplyCount(id: String): SuccessResponseDto {
        // Same Android-apply versus iOS-download split as the series counter, for desktop items.
        val action = when (system.type) {
            PlatformType.ANDROID -> {
                "desktop/increment_apply_count/$id"
            }

            PlatformType.IOS -> {
                "desktop/increment_download_count/$id"
            }
        }
        val call = HttpCall(
            request = RequestBuilder().apply {
                url(action)
                policy = RequestPolicy.update()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    override suspend fun getLiveWallpapers(ordering: String): List<LiveWallpaperDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("lwp/all")
                // The ordering value is passed through unchanged as a query parameter.
                parameter("ordering", ordering)
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<LiveWallpaperDto>>()) as List<LiveWallpaperDto>
    }

    override suspend fun getSeriesCollections(): List<SeriesDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // The route version is fixed in the path; another version means a different route
                // and maybe a different SeriesDto shape.
                url("series/collections/all/v2")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<SeriesDto>>()) as List<SeriesDto>
    }

    override suspend fun getRemixStyles(): List<String> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("remix/styles")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<String>>()) as List<String>
    }

    override suspend fun getAllWallpapers(): List<SearchWallpaperDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("wallpapers/all")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<SearchWallpaperDto>>()) as List<SearchWallpaperDto>
    }

    override suspend fun voteSeriesCollection(request: VoteRequest): SuccessResponseDto {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // Votes go to "series_collection", with an underscore, not under the "series/"
                // prefix used by the other series routes.
                url("series_collection/vote")
                header("Content-Type", ContentTypes.Json.value())
                body = request
                bodyType = createTypeInfo<VoteRequest>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    override suspend fun grantPurchase(request: GrantPurchaseRequest): GrantEntitlementResponse {
        // Android and iOS grants go to different routes but send the same GrantPurchaseRequest
        // body.
        val action = when (system.type) {
            PlatformType.ANDROID -> {
                "purchase/grant"
            }

            PlatformType.IOS -> {
                "purchase/grant/ios"
            }
        }
        // Only the purchase routes are prefixed with baseUrl; every other method passes a bare
        // path to url(). baseUrl ends in a slash and each action starts without one, so the join
        // has exactly one separator.
        val url = baseUrl + action
        val call = HttpCall(
            request = RequestBuilder().apply {
                url(url)
                header("Content-Type", ContentTypes.Json.value())
                body = request
                bodyType = createTypeInfo<GrantPurchaseRequest>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<GrantEntitlementResponse>()) as GrantEntitlementResponse
    }

    override suspend fun incrementLiveWallpaperCount(id: String): SuccessResponseDto {
        // The live wallpaper counter has one route for every platform, and it always counts an
        // apply.
        val url = "lwp/increment_apply_count/$id"
        val call = HttpCall(
            request = RequestBuilder().apply {
                url(url)
                policy = RequestPolicy.update()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    override suspend fun getDesktopWallpaperIds(request: IdRequest): List<DesktopWallpaperDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("desktop/all_ids/")
                header("Content-Type", ContentTypes.Json.value())
                // Same ids-only rebuild and write policy as the live wallpaper lookup; keep the
                // trailing slash on the path.
                body = IdRequest(request.ids)
                bodyType = createTypeInfo<IdRequest>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<DesktopWallpaperDto>>()) as List<DesktopWallpaperDto>
    }

    override suspend fun getSliders(): List<SliderDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // The slider route is pinned to v2, and SliderDto must match that payload.
                url("slider/all/v2")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<SliderDto>>()) as List<SliderDto>
    }

    override suspend fun getAppState(): AppStateDto {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // The app-state route is pinned to v4, and AppStateDto must match that version's
                // payload.
                url("app-state/v4")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<AppStateDto>()) as AppStateDto
    }

    override suspend fun getAiModels(): List<AiModelsDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("models")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<AiModelsDto>>()) as List<AiModelsDto>
    }

    override suspend fun getAiGenerations(): List<AiGenerationDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("remix/v2/all")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<AiGenerationDto>>()) as List<AiGenerationDto>
    }

    override suspend fun getLatestSeriesWallpapers(): LatestSeriesWallpapersWithCountDto {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // The series, live and For You "latest" routes all end in 15.
                url("series/latest_15")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<LatestSeriesWallpapersWithCountDto>()) as LatestSeriesWallpapersWithCountDto
    }

    override suspend fun getRecommendedWallpapers(): List<RecommendationDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("wallpapers/search/recommendation")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<RecommendationDto>>()) as List<RecommendationDto>
    }

    override suspend fun getLatestLiveWallpapers(): LatestLiveWallpapersWithCountDto {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("lwp/latest_15")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<LatestLiveWallpapersWithCountDto>()) as LatestLiveWallpapersWithCountDto
    }

    override suspend fun uploadRemix(request: RemixWallpaperBody): RemixGenerationResponse {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("remix")
                header("Content-Type", ContentTypes.Json.value())
                body = request
                bodyType = createTypeInfo<RemixWallpaperBody>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<RemixGenerationResponse>()) as RemixGenerationResponse
    }

    override suspend fun getLatestForYouWallpapers(): LatestForYouWallpapersWithCountDto {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("for_you/latest_15")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<LatestForYouWallpapersWithCountDto>()) as LatestForYouWallpapersWithCountDto
    }

    override suspend fun getRemixes(): List<RemixGenerationDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("remix/all")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<RemixGenerationDto>>()) as List<RemixGenerationDto>
    }

    override suspend fun getSeriesWallpapers(
        ordering: String,
        seriesProductId: String
    ): List<SeriesWallpaperDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("series/all")
                // The ordering value and the double-underscore product key are sent exactly as
                // given, like in the desktop list.
                parameter("ordering", ordering)
                parameter("series__product_id", seriesProductId)
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<SeriesWallpaperDto>>()) as List<SeriesWallpaperDto>
    }

    override suspend fun incrementAiGenerationCount(id: String): SuccessResponseDto {
        // The v2 counter lives under "remix/v2", separate from the original remix counter at
        // "remix/increment_apply_count".
        val url = "remix/v2/increment_apply_count/$id"
        val call = HttpCall(
            request = RequestBuilder().apply {
                url(url)
                policy = RequestPolicy.update()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    override suspend fun getForYouWallpaperIds(request: IdRequest): List<ForYouWallpaperDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("for_you/all_ids/")
                header("Content-Type", ContentTypes.Json.value())
                // Same ids-only rebuild and write policy as the live wallpaper lookup; keep the
                // trailing slash on the path.
                body = IdRequest(request.ids)
                bodyType = createTypeInfo<IdRequest>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<ForYouWallpaperDto>>()) as List<ForYouWallpaperDto>
    }

    override suspend fun getForYouWallpapers(radical: String): List<ForYouWallpaperDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // No query parameters are sent, so every call returns the same list whatever
                // argument is passed.
                url("for_you/all")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<ForYouWallpaperDto>>()) as List<ForYouWallpaperDto>
    }

    override suspend fun upscaleRemix(request: UpscaleRemixBody): UpscaleRemixResponse {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // The older upscale route pairs with UpscaleRemixBody and UpscaleRemixResponse.
                url("remix/upscale")
                header("Content-Type", ContentTypes.Json.value())
                body = request
                bodyType = createTypeInfo<UpscaleRemixBody>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<UpscaleRemixResponse>()) as UpscaleRemixResponse
    }

    override suspend fun getRemixesByStyle(style: String): List<RemixGenerationDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // The style is appended as the last path segment of the original remix list route.
                url("remix/all/$style")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<RemixGenerationDto>>()) as List<RemixGenerationDto>
    }

    override suspend fun incrementForYouApplyCount(id: String): SuccessResponseDto {
        // Same Android-apply versus iOS-download split as the series counter, for For You items.
        val action = when (system.type) {
            PlatformType.ANDROID -> {
                "for_you/increment_apply_count/$id"
            }

            PlatformType.IOS -> {
                "for_you/increment_download_count/$id"
            }
        }
        val call = HttpCall(
            request = RequestBuilder().apply {
                url(action)
                policy = RequestPolicy.update()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }

    override suspend fun refreshPurchase(id: String): PurchaseRefreshedResponse {
        // This `when` is used as a value, so it must cover every PlatformType; a new platform
        // value stops compilation here and in the other platform switches until it gets a route.
        val action = when (system.type) {
            PlatformType.ANDROID -> {
                "purchase/refresh/$id"
            }

            PlatformType.IOS -> {
                "purchase/refresh/ios/$id"
            }
        }
        // Same absolute prefix as grantPurchase. The iOS route inserts an extra "ios" segment
        // before the id rather than appending it at the end.
        val url = baseUrl + action
        val call = HttpCall(
            request = RequestBuilder().apply {
                // Refresh carries no body and uses the read policy, unlike grant, which writes a
                // JSON body.
                url(url)
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<PurchaseRefreshedResponse>()) as PurchaseRefreshedResponse
    }

    override suspend fun getAiGenerationsByStyle(style: String): List<AiGenerationDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                // The style is appended as the last path segment of the v2 list route.
                url("remix/v2/all/$style")
                policy = RequestPolicy.read()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<AiGenerationDto>>()) as List<AiGenerationDto>
    }

    override suspend fun getSeriesWallpaperIds(request: IdRequest): List<SeriesWallpaperDto> {
        val call = HttpCall(
            request = RequestBuilder().apply {
                url("series/all_ids/")
                header("Content-Type", ContentTypes.Json.value())
                // Same ids-only rebuild and write policy as the live wallpaper lookup; keep the
                // trailing slash on the path.
                body = IdRequest(request.ids)
                bodyType = createTypeInfo<IdRequest>()
                policy = RequestPolicy.write()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<List<SeriesWallpaperDto>>()) as List<SeriesWallpaperDto>
    }

    override suspend fun reportIssue(
        section: String,
        itemId: String,
        reason: String,
        request: ReportRequest,
    ): SuccessResponseDto {
        // All three arguments become path segments, in the order section, then itemId, then
        // reason. Swapping them changes the route, not just a value. The ReportRequest body
        // travels with the update policy, not write.
        val url = "report/$section/$itemId/$reason"
        val call = HttpCall(
            request = RequestBuilder().apply {
                url(url)
                header("Content-Type", ContentTypes.Json.value())
                body = request
                bodyType = createTypeInfo<ReportRequest>()
                // This is the only update-policy call that carries a body. The increment calls
                // send only a path.
                policy = RequestPolicy.update()
            },
            engine = client
        )
        return call.execute().reader().read(typeInfo = createTypeInfo<SuccessResponseDto>()) as SuccessResponseDto
    }
}
