// Stands in for the wallpaper backend: the HTTP API that app.datasource.network.WallpaperApiImpl
// calls under https://api.example/api/v1/app/ and the purchase routes on https://backend.example/.
// A small working replacement on 127.0.0.1 (JDK HttpServer): it serves a small built-in data set
// with placeholder PNGs it makes itself, and records votes, reports, counters, id lookups,
// generations, remixes, upscales, prompt requests and purchase grants; a granted plan unlocks premium in the
// user's document of the Firestore stand-in, as the server does.
// The app reaches it when the system property "welridex.backend" is its url (app.di.backendUrl).
package backend

import com.sun.net.httpserver.HttpExchange
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.FieldValue
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Handles each HTTP request on one root context. Image and video paths get a generated PNG. Every
 * other path is first logged in requests and may wait on the test's hold latch. Its query and JSON
 * body are then parsed and passed to route, and json turns route's Map/List answer into the 200
 * response. An unmatched route gives 404, and any thrown exception gives 500 naming the
 * exception's class. Spark balances start at five per user, and spend checks and deducts them
 * under one lock. While failWith is set, every POST under remix answers with that code before any
 * balance is touched. The server listens only after start(), and close() stops it at once.
 */
class BackendStub(port: Int = 0) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)

    /** The value for the "welridex.backend" property: http://127.0.0.1:port/ */
    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    val votes = CopyOnWriteArrayList<List<String>>()
    val reports = CopyOnWriteArrayList<String>()
    val counts = ConcurrentHashMap<String, Int>()
    val idLookups = CopyOnWriteArrayList<String>()
    val prompts = CopyOnWriteArrayList<String>()
    val upscales = CopyOnWriteArrayList<String>()
    val grants = ConcurrentHashMap<String, MutableList<String>>()
    /** Every API path asked for, in order (images and videos left out). */
    val requests = CopyOnWriteArrayList<String>()
    private val sparks = ConcurrentHashMap<String, Int>()
    /** The images each user generated (remix/v2), by user id. */
    val userImages = ConcurrentHashMap<String, MutableList<Map<String, Any?>>>()
    private val userRemixes = ConcurrentHashMap<String, MutableList<Map<String, Any?>>>()
    private val next = AtomicInteger()

    /** Set by a test: a request whose path ends with the first waits (as on a slow server) until the test opens the second. */
    @Volatile var hold: Pair<String, CountDownLatch>? = null

    /** Set by a test: generation, remix and upscale requests answer with this code (a server-side failure). */
    @Volatile var failWith: Int? = null

    private fun img(name: String) = "${url}img/$name.png"
    private val now = "2026-01-01T00:00:00Z"

    private fun forYou(n: Int, category: String, main: Boolean = true) = mapOf(
        "number" to n, "author" to "Stub", "thumbnail" to img("fy$n-thumb"), "url" to img("fy$n"),
        "category" to category, "id" to "fy$n", "created" to now, "related_series" to "neon",
        "variant_id" to if (main) null else "fy1", "main" to main, "apply_count" to 0,
        "trending" to null, "tags" to "nature,$category", "author_social" to "${url}author/stub",
    )

    private fun series(n: Int, series: String) = mapOf(
        "number" to n, "author" to "Stub", "series" to series, "thumbnail" to img("s$n-thumb"),
        "url" to img("s$n"), "id" to "s$n", "created" to now, "variant_id" to null, "main" to true,
        "apply_count" to 0, "trending" to null, "tags" to "neon", "author_social" to "${url}author/stub",
    )

    private val forYouList = listOf(forYou(1, "Nature"), forYou(2, "City"), forYou(3, "Nature"), forYou(4, "City", false))
    private val seriesList = listOf(series(1, "neon"), series(2, "neon"), series(3, "ocean"), series(4, "ocean"))
    private val desktopList = (1..3).map {
        mapOf("number" to it, "author" to "Stub", "thumbnail" to img("d$it-thumb"), "url" to img("d$it"),
            "series" to "neon", "id" to "d$it", "created" to now, "premium" to (it == 3), "apply_count" to 0,
            "trending" to null, "tags" to "desk", "author_social" to "${url}author/stub")
    }
    private val liveList = (1..2).map {
        mapOf("id" to "lw$it", "created" to now, "video" to "${url}video/lw$it.mp4", "low_res_video" to null,
            "thumbnail" to img("lw$it"), "title" to "Live $it", "isFree" to (it == 1), "trending" to null)
    }
    private val collections = listOf("neon" to "Neon", "ocean" to "Ocean").map { (id, name) ->
        mapOf("name" to name, "description" to "$name series", "image" to img(id), "product_id" to id,
            "highlight" to (id == "neon"), "id" to id, "created" to now, "total_wallpapers" to 2, "new" to false)
    }
    private val sliders = listOf(
        mapOf("id" to 1, "position" to 0, "background" to img("slide1"), "title" to "Pick", "description" to "For you",
            "for_you_wallpaper" to forYouList[0], "series_wallpaper" to null, "type" to "wallpaper", "data" to null),
        mapOf("id" to 2, "position" to 1, "background" to img("slide2"), "title" to "Neon", "description" to "Series",
            "for_you_wallpaper" to null, "series_wallpaper" to seriesList[0], "type" to "wallpaper", "data" to "neon"),
        // The paywall slide (for locked users) and a slide of a type the app does not know.
        mapOf("id" to 3, "position" to 2, "background" to img("slide3"), "title" to "Go Prime", "description" to "Paywall",
            "for_you_wallpaper" to null, "series_wallpaper" to null, "type" to "paywall", "data" to null),
        mapOf("id" to 4, "position" to 3, "background" to img("slide4"), "title" to "Contest", "description" to "Unknown",
            "for_you_wallpaper" to null, "series_wallpaper" to null, "type" to "contest", "data" to null),
    )
    private val models = listOf("flux" to "Flux", "dream" to "Dream").mapIndexed { i, (key, title) ->
        mapOf("title" to title, "key" to key, "description" to "$title model", "image_url" to img(key),
            "size" to listOf("1024x1792"), "new" to (i == 1), "ordering" to i)
    }
    private val styles = listOf("Anime", "Cyberpunk", "Watercolor")
    /** Set by a test: the tags the tag search (`wallpapers/search/tags/{tag}`) picks from. */
    @Volatile var tags = listOf("nature", "neon", "city", "ocean")
    private val recommendations = listOf("Nature" to "nature", "Neon" to "neon").mapIndexed { i, (title, q) ->
        mapOf("title" to title, "type" to "tag", "thumbnail" to img(q), "search_query" to q, "position" to i)
    }
    private val communityImages = mutableListOf(generation("gen-c1", "a quiet lake", "flux"))
    private val communityRemixes = mutableListOf(remix("remix-c1", "Anime", "ForYou", "fy1"))

    private fun search() = (forYouList.map { it to "ForYou" } + seriesList.map { it to "Series" }).map { (w, type) ->
        mapOf("id" to w["id"], "category" to (w["category"] ?: w["series"]), "image" to w["url"],
            "thumbnail" to w["thumbnail"], "apply_count" to 0, "created" to now, "main" to true, "tags" to w["tags"],
            "trending" to "None", "type" to type, "number" to w["number"].toString())
    }

    private fun generation(id: String, prompt: String, model: String) = mapOf(
        "id" to id, "image_url" to img(id), "thumbnail_url" to img("$id-thumb"), "upscale" to false,
        "model" to model, "generated_at" to now, "prompt" to prompt,
    )

    private fun remix(id: String, style: String, type: String, wallpaperId: String) = mapOf(
        "id" to id, "outputs" to listOf(mapOf("image_url" to img(id), "upscale" to false)),
        "thumbnail_url" to img("$id-thumb"), "type" to type, "style" to style, "generated_at" to now,
        "wallpaper" to mapOf("original" to mapOf("id" to wallpaperId),
            "series" to seriesList.find { type == "Series" && it["id"] == wallpaperId },
            "for_you" to forYouList.find { type == "ForYou" && it["id"] == wallpaperId }),
    )

    private fun entitled(uid: String) = mapOf(
        "current_sparks" to sparksOf(uid), "entitlements" to grants[uid].orEmpty(),
        "vote_status" to if (grants[uid].isNullOrEmpty()) "NOT_ELIGIBLE" else "CAN_CAST",
    )

    /** Set by a test: the spark balance of uid. */
    fun setSparks(uid: String, count: Int) { sparks[uid] = count }

    private fun sparksOf(uid: String) = sparks.getOrPut(uid) { 5 }

    /** Takes cost sparks from uid; false (nothing taken) when the balance is too small. */
    private fun spend(uid: String, cost: Int): Boolean = synchronized(sparks) {
        (sparksOf(uid) >= cost).also { if (it) sparks[uid] = sparksOf(uid) - cost }
    }

    private fun byId(list: List<Map<String, Any?>>, body: JsonObject?, kind: String): List<Map<String, Any?>> {
        val ids = body?.get("ids")?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty()
        idLookups.add("$kind:" + ids.joinToString(","))
        return list.filter { it["id"] in ids }
    }

    private fun latest(list: List<Map<String, Any?>>, n: Int) = mapOf("total_count" to list.size, "wallpapers" to list.take(n))

    private fun ok() = mapOf("success" to true)

    @Suppress("CyclomaticComplexMethod")
    private fun route(method: String, path: String, q: Map<String, String>, body: JsonObject?): Any? {
        val p = path.removePrefix("/api/v1/app/").trim('/')
        val s = p.split("/")
        fun str(key: String) = body?.get(key)?.jsonPrimitive?.content.orEmpty()
        fun bySeries(list: List<Map<String, Any?>>) =
            q["series__product_id"].orEmpty().let { id -> list.filter { id.isEmpty() || it["series"] == id } }
        if (method == "PUT" && (s.getOrNull(1)?.startsWith("increment_") == true || s.getOrNull(2)?.startsWith("increment_") == true)) {
            counts.merge(p, 1, Int::plus)
            return ok()
        }
        if (method == "PUT" && s[0] == "report") {
            reports.add(p + " " + body.toString())
            return ok()
        }
        if (method == "POST" && s[0] == "remix") failWith?.let { return mapOf("code" to it, "message" to "Server error") }
        return when (p) {
            "desktop/all" -> bySeries(desktopList)
            "desktop/latest_5" -> latest(desktopList, 5)
            "desktop/all_ids" -> byId(desktopList, body, "desktop")
            "for_you/all" -> forYouList
            "for_you/latest_15" -> latest(forYouList, 15)
            "for_you/all_ids" -> byId(forYouList, body, "for_you")
            "series/all" -> bySeries(seriesList)
            "series/latest_15" -> latest(seriesList, 15)
            "series/all_ids" -> byId(seriesList, body, "series")
            "series/collections/all/v2" -> collections
            "lwp/all" -> liveList
            "lwp/latest_15" -> latest(liveList, 15)
            "lwp/all_ids" -> byId(liveList, body, "lwp")
            "slider/all/v2" -> sliders
            "wallpapers/all" -> search()
            "wallpapers/search/recommendation" -> recommendations
            "app-state/v4" -> mapOf("paywall_data" to listOf(mapOf("title" to "All series", "description" to "Every premium series", "tier" to "PRIME")), "offer_string" to "First week free")
            "models" -> models
            "remix/styles" -> styles
            "remix/all" -> communityRemixes
            "remix/v2/all" -> communityImages
            "series_collection/vote" -> {
                votes.add(body?.get("series")?.jsonArray?.map { it.jsonPrimitive.content }.orEmpty())
                ok()
            }
            "prompt/v2" -> {
                prompts.add(str("keywords"))
                mapOf("code" to 200, "data" to str("keywords") + ", highly detailed, vivid colours")
            }
            "remix/v2" -> {
                val uid = str("user_id")
                if (!spend(uid, 1)) return mapOf("code" to 0, "message" to "No sparks left")
                val gen = generation("gen-${next.incrementAndGet()}", str("prompt"), str("model"))
                userImages.getOrPut(uid) { CopyOnWriteArrayList() }.add(gen)
                mapOf("code" to 200, "data" to mapOf("current_sparks" to sparksOf(uid), "id" to gen["id"],
                    "image_url" to gen["image_url"], "prompt" to gen["prompt"], "request_timestamp" to now,
                    "model" to gen["model"], "upscale" to false))
            }
            "remix" -> {
                val uid = str("user_id")
                if (!spend(uid, 1)) return mapOf("code" to 0, "message" to "No sparks left")
                val made = remix("remix-${next.incrementAndGet()}", str("selected_style"), str("type"), str("wallpaper_id"))
                userRemixes.getOrPut(uid) { CopyOnWriteArrayList() }.add(made)
                mapOf("code" to 200, "data" to made - "generated_at" + mapOf("current_sparks" to sparksOf(uid), "request_timestamp" to now))
            }
            "remix/upscale", "remix/v2/upscale" -> {
                val uid = str("user_id")
                upscales.add(p + " " + (str("remix_id") + str("generation_id")))
                if (!spend(uid, 3)) return mapOf("code" to 0, "message" to "No sparks left")
                val hd = img("hd-${next.incrementAndGet()}")
                if (p == "remix/upscale") mapOf("code" to 200, "data" to mapOf("current_sparks" to sparksOf(uid), "output" to listOf(mapOf("image_url" to hd, "upscale" to true))))
                else mapOf("code" to 200, "data" to mapOf("current_sparks" to sparksOf(uid), "image_url" to hd))
            }
            "purchase/grant", "purchase/grant/ios" -> {
                val uid = str("user_id")
                grants.getOrPut(uid) { CopyOnWriteArrayList() }.add(str("product_id"))
                if (str("product_id").contains("spark")) sparks[uid] = sparksOf(uid) + 10
                // A plan unlocks premium where the app reads it: the user's Firestore document.
                else runBlocking {
                    Firebase.firestore.collection("users").document(uid).set(mapOf("unlockedSeries" to
                        FieldValue.arrayUnion(if (str("product_id").endsWith("lifetime")) "prime_lifetime" else "prime")), merge = true)
                }
                mapOf("code" to 776, "data" to entitled(uid))
            }
            else -> when {
                s[0] == "wallpapers" && s.getOrNull(2) == "tags" -> tags.filter { it.contains(s[3]) }
                p.startsWith("purchase/refresh/") -> mapOf("code" to 776, "data" to entitled(s.last()))
                p.startsWith("remix/v2/all/") -> communityImages
                p.startsWith("remix/v2/user/") -> userImages[s.last()].orEmpty()
                p.startsWith("remix/all/") -> communityRemixes.filter { it["style"] == s.last() }
                p.startsWith("remix/user/") -> userRemixes[s.last()].orEmpty()
                p.startsWith("series/category/") -> seriesList.filter { it["series"] == s.last() }
                s[0] == "series" && s.size == 2 -> seriesList.filter { it["id"] == s[1] }
                s[0] == "for_you" && s.size == 2 -> forYouList.find { it["id"] == s[1] }
                else -> null
            }
        }
    }

    private fun handle(it: HttpExchange) = try {
        val path = it.requestURI.path
        if (path.startsWith("/img/") || path.startsWith("/video/")) send(it, 200, "image/png", png(path))
        else {
            requests.add(path)
            hold?.let { (held, gate) -> if (path.endsWith(held)) gate.await(20, TimeUnit.SECONDS) }
            val q = it.requestURI.rawQuery.orEmpty().split("&").filter { p -> "=" in p }.associate { p ->
                p.substringBefore("=") to URLDecoder.decode(p.substringAfter("="), "UTF-8")
            }
            val text = it.requestBody.readBytes().decodeToString()
            val body = if (text.isBlank()) null else Json.parseToJsonElement(text).jsonObject
            val result = route(it.requestMethod, path, q, body)
            if (result == null) send(it, 404, "application/json", """{"detail":"Not found"}""".toByteArray())
            else send(it, 200, "application/json", json(result).toString().toByteArray())
        }
    } catch (e: Exception) {
        send(it, 500, "application/json", """{"detail":"${e.javaClass.simpleName}"}""".toByteArray())
    } finally {
        it.close()
    }

    private fun send(exchange: HttpExchange, code: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.write(bytes)
    }

    /** A small solid PNG, its colour taken from the path. */
    private fun png(path: String): ByteArray {
        val image = BufferedImage(9, 16, BufferedImage.TYPE_INT_RGB)
        val g = image.createGraphics()
        g.color = Color(path.hashCode() or 0x404040)
        g.fillRect(0, 0, 9, 16)
        g.dispose()
        return ByteArrayOutputStream().also { out -> ImageIO.write(image, "png", out) }.toByteArray()
    }

    private fun json(v: Any?): JsonElement = when (v) {
        null -> JsonNull
        is String -> JsonPrimitive(v)
        is Number -> JsonPrimitive(v)
        is Boolean -> JsonPrimitive(v)
        is Map<*, *> -> JsonObject(v.entries.associate { it.key.toString() to json(it.value) })
        is List<*> -> JsonArray(v.map { json(it) })
        else -> JsonPrimitive(v.toString())
    }

    init {
        server.createContext("/") { handle(it) }
    }

    fun start(): BackendStub = apply { server.start() }

    override fun close() = server.stop(0)

    companion object {
        /** Runs the stand-in on the port given (argument or -Dbackend.port, default 8080) until the process ends. */
        @JvmStatic
        fun main(args: Array<String>) {
            val stub = BackendStub((args.firstOrNull() ?: System.getProperty("backend.port", "8080")).toInt()).start()
            println("Backend stand-in at ${stub.url} (set -Dwelridex.backend=${stub.url})")
        }
    }
}
