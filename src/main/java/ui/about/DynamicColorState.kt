/*
 * Derives fourteen dark-scheme colours from images and exposes them as Compose state that blends
 * between neighbouring images. prefetchSchemes fetches a small copy of each image through the
 * attached Coil loader, quantizes its pixels to pick a seed colour, builds a tonal-spot scheme and
 * stores the resulting colours in an LRU cache keyed by image URL. updateColors reads up to three
 * cached entries and writes interpolated values into the state holders, using the constructor
 * defaults for any colour whose needed entries are not cached. attachImageLoader has to run before
 * any prefetch, and the Saver keeps only the colours currently shown, restoring them as the new
 * defaults with an empty cache.
 */
package ui.about

import android.content.Context
import androidx.collection.LruCache
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.mapSaver
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.lerp
import coil3.ImageLoader
import coil3.request.ImageRequest
import coil3.size.Scale
import com.materialkolor.dynamiccolor.ContrastCurve
import com.materialkolor.dynamiccolor.DynamicColor
import com.materialkolor.dynamiccolor.MaterialDynamicColors
import com.materialkolor.dynamiccolor.ToneDeltaPair
import com.materialkolor.dynamiccolor.TonePolarity
import com.materialkolor.hct.Hct
import com.materialkolor.palettes.TonalPalette
import com.materialkolor.quantize.QuantizerCelebi
import com.materialkolor.scheme.DynamicScheme
import com.materialkolor.scheme.SchemeTonalSpot
import com.materialkolor.score.Score
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * The default colours are both the initial state and the fallback used by updateColors whenever a
 * needed scheme is missing from the cache; a cacheSize of zero or less disables caching, so every
 * colour stays at its default.
 */
class DynamicColorState(
    private val defaultTintedBackground: Color,
    private val defaultTintedSurface: Color,
    private val defaultTintedForeground: Color,
    private val defaultTintedHighlight: Color,
    private val defaultOutline: Color,
    private val defaultOutlineVariant: Color,
    private val defaultSurface: Color,
    private val defaultOnSurface: Color,
    private val defaultOnSurfaceVariant: Color,
    private val defaultSurfaceContainer: Color,
    private val defaultSurfaceContainerLow: Color,
    private val defaultSurfaceContainerLowest: Color,
    private val defaultSurfaceContainerHigh: Color,
    private val defaultSurfaceContainerHighest: Color,
    cacheSize: Int = 15
) {
    /**
     * One snapshot state per colour; writes through the setters below trigger recomposition of
     * readers, and writing an equal value does not, because mutableStateOf compares values
     * structurally by default.
     */
    private val tintedBackgroundState = mutableStateOf(defaultTintedBackground)
    private val tintedSurfaceState = mutableStateOf(defaultTintedSurface)
    private val tintedForegroundState = mutableStateOf(defaultTintedForeground)
    private val tintedHighlightState = mutableStateOf(defaultTintedHighlight)
    private val outlineState = mutableStateOf(defaultOutline)
    private val outlineVariantState = mutableStateOf(defaultOutlineVariant)
    private val surfaceState = mutableStateOf(defaultSurface)
    private val onSurfaceState = mutableStateOf(defaultOnSurface)
    private val onSurfaceVariantState = mutableStateOf(defaultOnSurfaceVariant)
    private val surfaceContainerState = mutableStateOf(defaultSurfaceContainer)
    private val surfaceContainerLowState = mutableStateOf(defaultSurfaceContainerLow)
    private val surfaceContainerLowestState = mutableStateOf(defaultSurfaceContainerLowest)
    private val surfaceContainerHighState = mutableStateOf(defaultSurfaceContainerHigh)
    private val surfaceContainerHighestState = mutableStateOf(defaultSurfaceContainerHighest)

    /**
     * Keys are image URLs, each entry counts as one, so at most cacheSize schemes are kept and the
     * least recently used one is evicted first.
     */
    private val schemeCache = if (cacheSize > 0) LruCache<String, DynamicColors>(cacheSize) else null
    /**
     * Remembers the last list passed to prefetchSchemes, so a later call with a subset of it
     * reloads the whole remembered list.
     */
    private var schemeNames: List<String> = emptyList()

    /**
     * Set only by attachImageLoader; loadScheme reads both fields, so calling prefetchSchemes
     * first throws UninitializedPropertyAccessException.
     */
    private lateinit var imageLoader: ImageLoader
    private lateinit var platformContext: Context

    fun attachImageLoader(imageLoader: ImageLoader, platformContext: Context) {
        this.imageLoader = imageLoader
        this.platformContext = platformContext
    }

    /**
     * Read-only views of the states; reading one inside a composable subscribes it to later
     * updateColors calls.
     */
    val tintedBackground: Color by tintedBackgroundState
    val tintedSurface: Color by tintedSurfaceState
    val tintedForeground: Color by tintedForegroundState
    val tintedHighlight: Color by tintedHighlightState
    val outline: Color by outlineState
    val outlineVariant: Color by outlineVariantState
    val surface: Color by surfaceState
    val onSurface: Color by onSurfaceState
    val onSurfaceVariant: Color by onSurfaceVariantState
    val surfaceContainer: Color by surfaceContainerState
    val surfaceContainerLow: Color by surfaceContainerLowState
    val surfaceContainerLowest: Color by surfaceContainerLowestState
    val surfaceContainerHigh: Color by surfaceContainerHighState
    val surfaceContainerHighest: Color by surfaceContainerHighestState

    fun setTintedBackground(tintedBackground: Color) {
        this.tintedBackgroundState.value = tintedBackground
    }
    fun setTintedSurface(tintedSurface: Color) {
        this.tintedSurfaceState.value = tintedSurface
    }
    fun setTintedForeground(tintedForeground: Color) {
        this.tintedForegroundState.value = tintedForeground
    }
    fun setTintedHighlight(tintedHighlight: Color) {
        this.tintedHighlightState.value = tintedHighlight
    }
    fun setOutline(outline: Color) {
        this.outlineState.value = outline
    }
    fun setOutlineVariant(outlineVariant: Color) {
        this.outlineVariantState.value = outlineVariant
    }
    fun setSurface(surface: Color) {
        this.surfaceState.value = surface
    }
    fun setOnSurface(onSurface: Color) {
        this.onSurfaceState.value = onSurface
    }
    fun setOnSurfaceVariant(onSurfaceVariant: Color) {
        this.onSurfaceVariantState.value = onSurfaceVariant
    }
    fun setSurfaceContainer(surfaceContainer: Color) {
        this.surfaceContainerState.value = surfaceContainer
    }
    fun setSurfaceContainerLow(surfaceContainerLow: Color) {
        this.surfaceContainerLowState.value = surfaceContainerLow
    }
    fun setSurfaceContainerLowest(surfaceContainerLowest: Color) {
        this.surfaceContainerLowestState.value = surfaceContainerLowest
    }
    fun setSurfaceContainerHigh(surfaceContainerHigh: Color) {
        this.surfaceContainerHighState.value = surfaceContainerHigh
    }
    fun setSurfaceContainerHighest(surfaceContainerHighest: Color) {
        this.surfaceContainerHighestState.value = surfaceContainerHighest
    }

    /**
     * All three lookups use cache keys, so previousName and nextName must be the image URLs passed
     * to prefetchSchemes; fraction runs from the previous image (negative) through the current one
     * (zero) to the next (positive).
     */
    fun updateColors(previousName: String?, currentImageUrl: String, nextName: String?, fraction: Float) {
        val previous = previousName?.let { schemeCache?.get(it) }
        val base = schemeCache?.get(currentImageUrl)
        val next = nextName?.let { schemeCache?.get(it) }

        // Each colour is blended independently with the same fraction, so a scheme missing from
        // the cache makes every colour fall back to its default at once.
        setTintedBackground(lerpColor(previous?.tintedBackground, base?.tintedBackground, next?.tintedBackground, defaultTintedBackground, fraction))
        setTintedSurface(lerpColor(previous?.tintedSurface, base?.tintedSurface, next?.tintedSurface, defaultTintedSurface, fraction))
        setTintedForeground(lerpColor(previous?.tintedForeground, base?.tintedForeground, next?.tintedForeground, defaultTintedForeground, fraction))
        setTintedHighlight(lerpColor(previous?.tintedHighlight, base?.tintedHighlight, next?.tintedHighlight, defaultTintedHighlight, fraction))
        setOutline(lerpColor(previous?.outline, base?.outline, next?.outline, defaultOutline, fraction))
        setOutlineVariant(lerpColor(previous?.outlineVariant, base?.outlineVariant, next?.outlineVariant, defaultOutlineVariant, fraction))
        setSurface(lerpColor(previous?.surface, base?.surface, next?.surface, defaultSurface, fraction))
        setOnSurface(lerpColor(previous?.onSurface, base?.onSurface, next?.onSurface, defaultOnSurface, fraction))
        setOnSurfaceVariant(lerpColor(previous?.onSurfaceVariant, base?.onSurfaceVariant, next?.onSurfaceVariant, defaultOnSurfaceVariant, fraction))
        setSurfaceContainer(lerpColor(previous?.surfaceContainer, base?.surfaceContainer, next?.surfaceContainer, defaultSurfaceContainer, fraction))
        setSurfaceContainerLow(lerpColor(previous?.surfaceContainerLow, base?.surfaceContainerLow, next?.surfaceContainerLow, defaultSurfaceContainerLow, fraction))
        setSurfaceContainerLowest(lerpColor(previous?.surfaceContainerLowest, base?.surfaceContainerLowest, next?.surfaceContainerLowest, defaultSurfaceContainerLowest, fraction))
        setSurfaceContainerHigh(lerpColor(previous?.surfaceContainerHigh, base?.surfaceContainerHigh, next?.surfaceContainerHigh, defaultSurfaceContainerHigh, fraction))
        setSurfaceContainerHighest(lerpColor(previous?.surfaceContainerHighest, base?.surfaceContainerHighest, next?.surfaceContainerHighest, defaultSurfaceContainerHighest, fraction))
    }

    // Negative fractions blend from the previous scheme, positive ones towards the next scheme.
    private fun lerpColor(start: Color?, center: Color?, end: Color?, fallback: Color, fraction: Float): Color {
        // Only one side of the current scheme is used at a time: for fraction -0.3 the pair is
        // previous and current, for 0.3 it is current and next, and for anything within EPSILON of
        // zero both ends are the current colour.
        val a = if (fraction < -EPSILON) start else center
        val b = if (fraction > EPSILON) end else center
        // Either end missing gives the default in full rather than the cached colour that is
        // present.
        if (a == null || b == null) return fallback
        // Positive fractions go straight to lerp, so 0.25 lands a quarter of the way from current
        // to next; negative ones pass their magnitude through invertFraction first, since here the
        // current colour is the end point rather than the start.
        val t = if (fraction < -EPSILON) invertFraction(Math.abs(fraction)) else fraction
        return lerp(a, b, t)
    }

    suspend fun prefetchSchemes(names: List<String>) {
        // containsAll is true for an empty list and for any subset, so in those cases the stored
        // list is kept and reloaded instead of being replaced.
        if (!schemeNames.containsAll(names)) {
            schemeNames = names
        }
        // Schemes load one after another in list order; entries already cached return at once, and
        // the returned value is dropped because the cache is the only place the result is kept.
        schemeNames.forEach { loadScheme(it) }
    }

    private suspend fun loadScheme(imageUrl: String): DynamicColors? {
        // A cache hit skips the network, decoding and quantization work; with caching disabled
        // this line never hits and every call recomputes.
        schemeCache?.get(imageUrl)?.let { return it }
        // A 64-pixel target keeps quantization cheap, and the suffixed disk cache key stores this
        // small copy under a key different from the bare URL.
        val request = ImageRequest.Builder(platformContext)
            .data(imageUrl)
            .scale(Scale.FILL)
            .size(64)
            .diskCacheKey("$imageUrl.dynamic_colors")
            .build()
        // Loading runs on the IO dispatcher; a failed request or a missing image returns null
        // without caching anything, so the next prefetch tries again.
        val bitmap = withContext(Dispatchers.IO) {
            imageLoader.execute(request).image?.toImageBitmap(platformContext)
        } ?: return null
        // Every key read below with !! must be spelled exactly as generateColorMap writes it,
        // including the mixed-case outline_VARIANT; renaming one side alone throws
        // NullPointerException.
        val scheme = generateColorMap(bitmap)
        // With the map filled as generateColorMap does, it is never empty, so this return is not
        // reached by the code shown.
        if (scheme.isEmpty()) return null
        // The new entry is put into the cache before being returned, which is what later makes it
        // visible to updateColors.
        return DynamicColors(
            tintedBackground = Color(scheme["tinted_background"]!!),
            tintedSurface = Color(scheme["tinted_surface"]!!),
            tintedForeground = Color(scheme["tinted_foreground"]!!),
            tintedHighlight = Color(scheme["tinted_highlight"]!!),
            outline = Color(scheme["outline"]!!),
            outlineVariant = Color(scheme["outline_VARIANT"]!!),
            surface = Color(scheme["surface"]!!),
            onSurface = Color(scheme["on_surface"]!!),
            onSurfaceVariant = Color(scheme["on_surface_variant"]!!),
            surfaceContainer = Color(scheme["surface_container"]!!),
            surfaceContainerLow = Color(scheme["surface_container_low"]!!),
            surfaceContainerLowest = Color(scheme["surface_container_lowest"]!!),
            surfaceContainerHigh = Color(scheme["surface_container_high"]!!),
            surfaceContainerHighest = Color(scheme["surface_container_highest"]!!)
        ).also { schemeCache?.put(imageUrl, it) }
    }

    /**
     * The pixel and scheme work runs on the Default dispatcher, and the map is filled from inside
     * that block before buildMap returns it.
     */
    private suspend fun generateColorMap(image: ImageBitmap): Map<String, Int> = buildMap {
        withContext(Dispatchers.Default) {
            val width = image.width
            val height = image.height
            // A 64 by 64 bitmap, for example, gives 4096 pixels, all copied into one array.
            val pixelCount = width * height
            val pixels = IntArray(pixelCount)
            // readPixels fills the array with ARGB ints, the format the quantizer expects.
            image.readPixels(pixels)
            // The quantizer reduces the pixels to at most 128 colours, Score ranks them by
            // suitability as a seed, and the top one is taken; first() throws if the ranked list
            // is empty.
            val seedInt = Score.score(QuantizerCelebi.quantize(pixels, 128)).first()
            // HCT gives the hue, chroma and tone the scheme is built from.
            val seed = Hct.fromInt(seedInt)
            // Dark scheme at default contrast.
            val scheme = SchemeTonalSpot(seed, true, 0.0)
            // The standard roles below are resolved against the scheme built from the image seed.
            val materialColors = MaterialDynamicColors()
            // Tinted colors take fixed tones from one scheme palette, kept apart from the highest surface.
            val dynamicColors = mapOf(
                "tinted_background" to fromPalette(
                    { it.primaryPalette },
                    { 10.0 },
                    { materialColors.highestSurface(it) },
                    { ToneDeltaPair(it, materialColors.onSurface(), 15.0, TonePolarity.DARKER, false) }
                ),
                "tinted_surface" to fromPalette(
                    { it.primaryPalette },
                    { 20.0 },
                    { materialColors.highestSurface(it) },
                    { ToneDeltaPair(it, materialColors.onSurface(), 15.0, TonePolarity.DARKER, false) }
                ),
                "tinted_foreground" to fromPalette(
                    { it.primaryPalette },
                    { 80.0 },
                    { materialColors.highestSurface(it) },
                    { ToneDeltaPair(it, materialColors.onSurface(), 15.0, TonePolarity.DARKER, false) }
                ),
                "tinted_highlight" to fromPalette(
                    { it.primaryPalette },
                    { 40.0 },
                    { materialColors.highestSurface(it) },
                    { ToneDeltaPair(it, materialColors.onSurface(), 15.0, TonePolarity.DARKER, false) }
                ),
                "outline" to materialColors.outline(),
                "outline_VARIANT" to materialColors.outlineVariant(),
                "surface" to materialColors.surface(),
                "on_surface" to materialColors.onSurface(),
                "on_surface_variant" to materialColors.onSurfaceVariant(),
                "surface_container" to materialColors.surfaceContainer(),
                "surface_container_low" to materialColors.surfaceContainerLow(),
                "surface_container_lowest" to materialColors.surfaceContainerLowest(),
                "surface_container_high" to materialColors.surfaceContainerHigh(),
                "surface_container_highest" to materialColors.surfaceContainerHighest()
            )
            // getArgb resolves each role against the dark scheme, so the map holds one ARGB int
            // per key, fourteen in all.
            dynamicColors.forEach { (key, dynamicColor) ->
                put(key, dynamicColor.getArgb(scheme))
            }
        }
    }

    companion object {
        /**
         * Fractions within plus or minus one millionth count as zero, so rounding noise near rest
         * shows the current scheme unblended.
         */
        private const val EPSILON = 1e-6f

        /**
         * Saves what is currently shown, which may be a blend, rather than the constructor
         * defaults; on restore those values become the new defaults, the cache starts empty,
         * cacheSize returns to 15, and attachImageLoader must be called again.
         */
        val Saver: Saver<DynamicColorState, *> = mapSaver(
            save = {
                mapOf(
                    "tinted_background" to it.tintedBackground.value.toULong().toString(),
                    "tinted_surface" to it.tintedSurface.value.toULong().toString(),
                    "tinted_foreground" to it.tintedForeground.value.toULong().toString(),
                    "tinted_highlight" to it.tintedHighlight.value.toULong().toString(),
                    "outline" to it.outline.value.toULong().toString(),
                    "outline_VARIANT" to it.outlineVariant.value.toULong().toString(),
                    "surface" to it.surface.value.toULong().toString(),
                    "on_surface" to it.onSurface.value.toULong().toString(),
                    "on_surface_variant" to it.onSurfaceVariant.value.toULong().toString(),
                    "surface_container" to it.surfaceContainer.value.toULong().toString(),
                    "surface_container_low" to it.surfaceContainerLow.value.toULong().toString(),
                    "surface_container_lowest" to it.surfaceContainerLowest.value.toULong().toString(),
                    "surface_container_high" to it.surfaceContainerHigh.value.toULong().toString(),
                    "surface_container_highest" to it.surfaceContainerHighest.value.toULong().toString(),
                )
            },
            restore = {
                DynamicColorState(
                    defaultTintedBackground = Color(it["tinted_background"].toString().toULong()),
                    defaultTintedSurface = Color(it["tinted_surface"].toString().toULong()),
                    defaultTintedForeground = Color(it["tinted_foreground"].toString().toULong()),
                    defaultTintedHighlight = Color(it["tinted_highlight"].toString().toULong()),
                    defaultOutline = Color(it["outline"].toString().toULong()),
                    defaultOutlineVariant = Color(it["outline_VARIANT"].toString().toULong()),
                    defaultSurface = Color(it["surface"].toString().toULong()),
                    defaultOnSurface = Color(it["on_surface"].toString().toULong()),
                    defaultOnSurfaceVariant = Color(it["on_surface_variant"].toString().toULong()),
                    defaultSurfaceContainer = Color(it["surface_container"].toString().toULong()),
                    defaultSurfaceContainerLow = Color(it["surface_container_low"].toString().toULong()),
                    defaultSurfaceContainerLowest = Color(it["surface_container_lowest"].toString().toULong()),
                    defaultSurfaceContainerHigh = Color(it["surface_container_high"].toString().toULong()),
                    defaultSurfaceContainerHighest = Color(it["surface_container_highest"].toString().toULong())
                )
            }
        )
    }
}

/**
 * The older colour library's fromPalette(palette, tone, background, toneDeltaConstraint) on the library's
 * constructor: the constraint becomes a ToneDeltaPair whose first role is the colour itself, and both roles
 * of a pair need a contrast curve (1.0: any tone is enough, so the given tone holds unless the pair moves it).
 */
private fun fromPalette(
    palette: (DynamicScheme) -> TonalPalette,
    tone: (DynamicScheme) -> Double,
    background: (DynamicScheme) -> DynamicColor,
    toneDeltaPair: (DynamicColor) -> ToneDeltaPair,
): DynamicColor {
    // lateinit lets the tone-delta lambda refer to the colour being built; the lambda runs only
    // when the library resolves a tone, after the assignment below has completed.
    lateinit var color: DynamicColor
    // Not a background colour itself (false), with no second background, and every colour built
    // here carries the same name "tinted".
    color = DynamicColor("tinted", palette, tone, false, background, null, ContrastCurve(1.0, 1.0, 1.0, 1.0), { toneDeltaPair(color) })
    return color
}
