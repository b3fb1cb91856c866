/*
 * Exposes each drawable as a Res.drawable extension property whose getter reads a lazily built
 * instance from the private SharedDrawables object. That object calls the matching init_ function.
 * Each init_ function builds a DrawableResource from an id of the form "drawable:<name>" and one
 * ResourceItem pointing at a single file in the drawable directory. Nothing is built when the file
 * loads: the object is created on first use, and each lazy field runs its init_ function on its
 * own first read. The file-wide opt-in covers the InternalResourceApi-marked API used throughout.
 */
@file:OptIn(InternalResourceApi::class)

package app.resources.icons

import org.jetbrains.compose.resources.DrawableResource
import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem

// Accessors on Res.drawable; the instances are held by SharedDrawables.
public val Res.drawable.crown: DrawableResource
    get() = SharedDrawables.crown

/**
 * This is the raster free.png, not the ic_free vector further down.
 */
public val Res.drawable.free: DrawableResource
    get() = SharedDrawables.free

/**
 * Like every accessor here, it has a getter and no backing field. Each read goes to
 * SharedDrawables and returns the one instance built on the first read.
 */
public val Res.drawable.ic_ad_icon: DrawableResource
    get() = SharedDrawables.ic_ad_icon

/**
 * The black and white logos are two separate files. The empty qualifier sets mean neither is
 * chosen automatically by theme, so the caller names the one it wants.
 */
public val Res.drawable.ic_apple_logo_black: DrawableResource
    get() = SharedDrawables.ic_apple_logo_black

/**
 * This is the white counterpart of ic_apple_logo_black. Nothing here switches between the two.
 */
public val Res.drawable.ic_apple_logo_white: DrawableResource
    get() = SharedDrawables.ic_apple_logo_white

/**
 * The first read anywhere runs init_ic_check through the lazy field, and later reads skip it.
 */
public val Res.drawable.ic_check: DrawableResource
    get() = SharedDrawables.ic_check

/**
 * Calling init_ic_choices directly would give a separate DrawableResource object, not this shared
 * one.
 */
public val Res.drawable.ic_choices: DrawableResource
    get() = SharedDrawables.ic_choices

/**
 * The _1 suffix belongs to the name itself. It appears unchanged in the id
 * "drawable:ic_collection_1" and in ic_collection_1.xml.
 */
public val Res.drawable.ic_collection_1: DrawableResource
    get() = SharedDrawables.ic_collection_1

/**
 * ic_desktop and ic_device below are separate resources, each with its own lazy field and file.
 */
public val Res.drawable.ic_desktop: DrawableResource
    get() = SharedDrawables.ic_desktop

public val Res.drawable.ic_device: DrawableResource
    get() = SharedDrawables.ic_device

/**
 * Backed by ic_double_arrow.xml through SharedDrawables, and no qualifier can swap in another
 * file.
 */
public val Res.drawable.ic_double_arrow: DrawableResource
    get() = SharedDrawables.ic_double_arrow

public val Res.drawable.ic_download: DrawableResource
    get() = SharedDrawables.ic_download

public val Res.drawable.ic_flag: DrawableResource
    get() = SharedDrawables.ic_flag

/**
 * Fill and outline flames are separate resources, like the heart and home pairs.
 */
public val Res.drawable.ic_flame_fill: DrawableResource
    get() = SharedDrawables.ic_flame_fill

/**
 * The outline counterpart of ic_flame_fill. Reading one never builds the other, since each has its
 * own lazy field.
 */
public val Res.drawable.ic_flame_outline: DrawableResource
    get() = SharedDrawables.ic_flame_outline

/**
 * This returns the ic_free vector, not the raster returned by free above.
 */
public val Res.drawable.ic_free: DrawableResource
    get() = SharedDrawables.ic_free

public val Res.drawable.ic_google: DrawableResource
    get() = SharedDrawables.ic_google

/**
 * The fill and outline hearts are separate files, as are ic_heart_lock and ic_loved_by_user.
 */
public val Res.drawable.ic_heart_fill: DrawableResource
    get() = SharedDrawables.ic_heart_fill

/**
 * NewVideoReelView draws this lock heart whenever favourites are disabled for the shown item.
 */
public val Res.drawable.ic_heart_lock: DrawableResource
    get() = SharedDrawables.ic_heart_lock

/**
 * NewVideoReelView draws this outline when favourites are enabled but the item's (id, type name)
 * pair is not in the set.
 */
public val Res.drawable.ic_heart_outline: DrawableResource
    get() = SharedDrawables.ic_heart_outline

/**
 * There are three home icons here: dark outline, fill and plain outline. Each has its own id and
 * file.
 */
public val Res.drawable.ic_home_dark_outline: DrawableResource
    get() = SharedDrawables.ic_home_dark_outline

/**
 * ic_home_fill and ic_home_outline below each map to their own XML file under their own id.
 */
public val Res.drawable.ic_home_fill: DrawableResource
    get() = SharedDrawables.ic_home_fill

public val Res.drawable.ic_home_outline: DrawableResource
    get() = SharedDrawables.ic_home_outline

/**
 * The launcher foreground is loaded through the same single-item, unqualified path as the other
 * icons.
 */
public val Res.drawable.ic_launcher_foreground: DrawableResource
    get() = SharedDrawables.ic_launcher_foreground

/**
 * ic_lock and ic_heart_lock are unrelated entries with different ids, fields and files.
 */
public val Res.drawable.ic_lock: DrawableResource
    get() = SharedDrawables.ic_lock

/**
 * Has its own lazy field and ic_loved_by_user.xml, independent of the heart resources.
 */
public val Res.drawable.ic_loved_by_user: DrawableResource
    get() = SharedDrawables.ic_loved_by_user

/**
 * ic_myspace and ic_myspace_fill are distinct resources, not one image with a filled state.
 */
public val Res.drawable.ic_myspace: DrawableResource
    get() = SharedDrawables.ic_myspace

/**
 * This is the filled counterpart of ic_myspace, backed by its own XML file.
 */
public val Res.drawable.ic_myspace_fill: DrawableResource
    get() = SharedDrawables.ic_myspace_fill

/**
 * Reaches the PNG-backed ic_new resource through SharedDrawables.ic_new.
 */
public val Res.drawable.ic_new: DrawableResource
    get() = SharedDrawables.ic_new

public val Res.drawable.ic_open_external: DrawableResource
    get() = SharedDrawables.ic_open_external

public val Res.drawable.ic_original_image: DrawableResource
    get() = SharedDrawables.ic_original_image

public val Res.drawable.ic_prompt: DrawableResource
    get() = SharedDrawables.ic_prompt

public val Res.drawable.ic_remix: DrawableResource
    get() = SharedDrawables.ic_remix

public val Res.drawable.ic_replay: DrawableResource
    get() = SharedDrawables.ic_replay

/**
 * ic_search and ic_search_fill below resolve to different lazy fields, so a screen that shows both
 * builds two resources.
 */
public val Res.drawable.ic_search: DrawableResource
    get() = SharedDrawables.ic_search

public val Res.drawable.ic_search_fill: DrawableResource
    get() = SharedDrawables.ic_search_fill

public val Res.drawable.ic_spark: DrawableResource
    get() = SharedDrawables.ic_spark

public val Res.drawable.ic_upscale: DrawableResource
    get() = SharedDrawables.ic_upscale

public val Res.drawable.premium: DrawableResource
    get() = SharedDrawables.premium

/**
 * x_icon has no ic_ prefix, yet its id is "drawable:x_icon" and its file is x_icon.xml, keeping
 * name, id and stem in agreement.
 */
public val Res.drawable.x_icon: DrawableResource
    get() = SharedDrawables.x_icon

/**
 * ic_author and the accessors after it are out of alphabetical order. This has no effect, because
 * each getter reaches its own field by name.
 */
public val Res.drawable.ic_author: DrawableResource
    get() = SharedDrawables.ic_author

public val Res.drawable.ic_category: DrawableResource
    get() = SharedDrawables.ic_category

public val Res.drawable.ic_relation: DrawableResource
    get() = SharedDrawables.ic_relation

public val Res.drawable.ic_series: DrawableResource
    get() = SharedDrawables.ic_series

/**
 * The last accessor. It returns SharedDrawables.ic_vote_not_eligible, built from
 * ic_vote_not_eligible.xml.
 */
public val Res.drawable.ic_vote_not_eligible: DrawableResource
    get() = SharedDrawables.ic_vote_not_eligible

/**
 * Each init_ call builds a new DrawableResource. Nothing in this file caches the result, so a
 * shared instance is only reached through SharedDrawables and the accessors above. The id
 * "drawable:ic_myspace" repeats the file stem in the path, so a rename has to change both.
 */
public fun init_ic_myspace(): DrawableResource =
      DrawableResource(
    "drawable:ic_myspace",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_myspace.xml",
    -1L, -1L,
  ),
    )
)

/**
 * As in every init_ function here, the set holds exactly one ResourceItem with an empty qualifier
 * set. That one file serves every locale, density and theme. Adding a variant means adding another
 * ResourceItem with its own qualifiers.
 */
public fun init_ic_check(): DrawableResource =
      DrawableResource(
    "drawable:ic_check",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_check.xml",
    -1L, -1L,
  ),
    )
)

/**
 * The two -1L values are the offset and size. With both at -1 the whole file is read rather than a
 * byte range within it.
 */
public fun init_ic_myspace_fill(): DrawableResource =
      DrawableResource(
    "drawable:ic_myspace_fill",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_myspace_fill.xml",
    -1L, -1L,
  ),
    )
)

/**
 * The arguments are the id and then the item set. Inside the item they run qualifier set, path,
 * offset and size, as in every init_ function here.
 */
public fun init_ic_choices(): DrawableResource =
      DrawableResource(
    "drawable:ic_choices",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_choices.xml",
    -1L, -1L,
  ),
    )
)

/**
 * ic_new points at a .png, as do crown, free and premium, while the rest are .xml vectors.
 * Changing a file's format means changing the extension in this path too, or the lookup names a
 * file that is not there.
 */
public fun init_ic_new(): DrawableResource =
      DrawableResource(
    "drawable:ic_new",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_new.png",
    -1L, -1L,
  ),
    )
)

/**
 * The lazy field SharedDrawables.ic_collection_1 calls this once and stores the result for
 * Res.drawable.ic_collection_1.
 */
public fun init_ic_collection_1(): DrawableResource =
      DrawableResource(
    "drawable:ic_collection_1",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_collection_1.xml",
    -1L, -1L,
  ),
    )
)

/**
 * The id and the file stem both read ic_open_external, matching the accessor and the lazy field.
 */
public fun init_ic_open_external(): DrawableResource =
      DrawableResource(
    "drawable:ic_open_external",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_open_external.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_desktop(): DrawableResource =
      DrawableResource(
    "drawable:ic_desktop",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_desktop.xml",
    -1L, -1L,
  ),
    )
)

/**
 * Read from ic_original_image.xml and reached through Res.drawable.ic_original_image.
 */
public fun init_ic_original_image(): DrawableResource =
      DrawableResource(
    "drawable:ic_original_image",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_original_image.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_device(): DrawableResource =
      DrawableResource(
    "drawable:ic_device",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_device.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_original_sf(): DrawableResource =
      DrawableResource(
    "drawable:ic_original_sf",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_original_sf.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_double_arrow(): DrawableResource =
      DrawableResource(
    "drawable:ic_double_arrow",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_double_arrow.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_play(): DrawableResource =
      DrawableResource(
    "drawable:ic_play",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_play.xml",
    -1L, -1L,
  ),
    )
)

/**
 * Each call gives a new DrawableResource, while reading Res.drawable.ic_download reuses the stored
 * one.
 */
public fun init_ic_download(): DrawableResource =
      DrawableResource(
    "drawable:ic_download",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_download.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_prompt(): DrawableResource =
      DrawableResource(
    "drawable:ic_prompt",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_prompt.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_flag(): DrawableResource =
      DrawableResource(
    "drawable:ic_flag",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_flag.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_remix(): DrawableResource =
      DrawableResource(
    "drawable:ic_remix",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_remix.xml",
    -1L, -1L,
  ),
    )
)

/**
 * ic_flame_fill.xml and ic_flame_outline.xml below are built by separate functions under separate
 * ids.
 */
public fun init_ic_flame_fill(): DrawableResource =
      DrawableResource(
    "drawable:ic_flame_fill",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_flame_fill.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_replay(): DrawableResource =
      DrawableResource(
    "drawable:ic_replay",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_replay.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_flame_outline(): DrawableResource =
      DrawableResource(
    "drawable:ic_flame_outline",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_flame_outline.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_search(): DrawableResource =
      DrawableResource(
    "drawable:ic_search",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_search.xml",
    -1L, -1L,
  ),
    )
)

/**
 * This is the vector ic_free, distinct from the raster "drawable:free" below.
 */
public fun init_ic_free(): DrawableResource =
      DrawableResource(
    "drawable:ic_free",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_free.xml",
    -1L, -1L,
  ),
    )
)

/**
 * ic_search_fill and ic_search point at different files, with the fill variant kept under its own
 * id.
 */
public fun init_ic_search_fill(): DrawableResource =
      DrawableResource(
    "drawable:ic_search_fill",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_search_fill.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_google(): DrawableResource =
      DrawableResource(
    "drawable:ic_google",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_google.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_spark(): DrawableResource =
      DrawableResource(
    "drawable:ic_spark",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_spark.xml",
    -1L, -1L,
  ),
    )
)

/**
 * Builds the filled heart that NewVideoReelView shows for a favourite item. Its lazy field calls
 * this at most once.
 */
public fun init_ic_heart_fill(): DrawableResource =
      DrawableResource(
    "drawable:ic_heart_fill",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_heart_fill.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_trending(): DrawableResource =
      DrawableResource(
    "drawable:ic_trending",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_trending.xml",
    -1L, -1L,
  ),
    )
)

/**
 * Its lazy field runs this the first time anything reads Res.drawable.ic_heart_lock, such as a
 * disabled favourite button.
 */
public fun init_ic_heart_lock(): DrawableResource =
      DrawableResource(
    "drawable:ic_heart_lock",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_heart_lock.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_upscale(): DrawableResource =
      DrawableResource(
    "drawable:ic_upscale",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_upscale.xml",
    -1L, -1L,
  ),
    )
)

/**
 * Builds the outline heart that NewVideoReelView shows for an enabled, non-favourite item.
 */
public fun init_ic_heart_outline(): DrawableResource =
      DrawableResource(
    "drawable:ic_heart_outline",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_heart_outline.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_home_dark_outline(): DrawableResource =
      DrawableResource(
    "drawable:ic_home_dark_outline",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_home_dark_outline.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_home_fill(): DrawableResource =
      DrawableResource(
    "drawable:ic_home_fill",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_home_fill.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_home_outline(): DrawableResource =
      DrawableResource(
    "drawable:ic_home_outline",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_home_outline.xml",
    -1L, -1L,
  ),
    )
)

/**
 * The launcher foreground is an XML vector like the other ic_ entries, read from
 * ic_launcher_foreground.xml.
 */
public fun init_ic_launcher_foreground(): DrawableResource =
      DrawableResource(
    "drawable:ic_launcher_foreground",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_launcher_foreground.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_lock(): DrawableResource =
      DrawableResource(
    "drawable:ic_lock",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_lock.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_loved_by_user(): DrawableResource =
      DrawableResource(
    "drawable:ic_loved_by_user",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_loved_by_user.xml",
    -1L, -1L,
  ),
    )
)

/**
 * ic_apple_logo_white below is built by its own function, so each logo is loaded only if its own
 * accessor is read.
 */
public fun init_ic_apple_logo_black(): DrawableResource =
      DrawableResource(
    "drawable:ic_apple_logo_black",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_apple_logo_black.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_apple_logo_white(): DrawableResource =
      DrawableResource(
    "drawable:ic_apple_logo_white",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_apple_logo_white.xml",
    -1L, -1L,
  ),
    )
)

/**
 * crown has no ic_ prefix. The accessor name, the id and the file stem must still agree, because
 * the id is built from the stem.
 */
public fun init_crown(): DrawableResource =
      DrawableResource(
    "drawable:crown",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/crown.png",
    -1L, -1L,
  ),
    )
)

/**
 * free (free.png) and ic_free (ic_free.xml) are separate resources with separate ids and files.
 * Swapping one accessor for the other changes which image is drawn.
 */
public fun init_free(): DrawableResource =
      DrawableResource(
    "drawable:free",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/free.png",
    -1L, -1L,
  ),
    )
)

/**
 * Read from ic_ad_icon.xml under the id "drawable:ic_ad_icon" and stored by its own lazy field.
 */
public fun init_ic_ad_icon(): DrawableResource =
      DrawableResource(
    "drawable:ic_ad_icon",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_ad_icon.xml",
    -1L, -1L,
  ),
    )
)

/**
 * premium is a .png like crown and free, so its path ends in .png rather than .xml.
 */
public fun init_premium(): DrawableResource =
      DrawableResource(
    "drawable:premium",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/premium.png",
    -1L, -1L,
  ),
    )
)

/**
 * x_icon.xml is an XML vector, unlike the other unprefixed names crown, free and premium, which
 * are PNGs.
 */
public fun init_x_icon(): DrawableResource =
      DrawableResource(
    "drawable:x_icon",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/x_icon.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_author(): DrawableResource =
      DrawableResource(
    "drawable:ic_author",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_author.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_category(): DrawableResource =
      DrawableResource(
    "drawable:ic_category",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_category.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_relation(): DrawableResource =
      DrawableResource(
    "drawable:ic_relation",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_relation.xml",
    -1L, -1L,
  ),
    )
)

public fun init_ic_series(): DrawableResource =
      DrawableResource(
    "drawable:ic_series",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_series.xml",
    -1L, -1L,
  ),
    )
)

/**
 * The last init_ function. Like the rest, it only builds and returns the object, with no other
 * effect.
 */
public fun init_ic_vote_not_eligible(): DrawableResource =
      DrawableResource(
    "drawable:ic_vote_not_eligible",
    setOf(
        ResourceItem(
      setOf(),
    "composeResources/trueai.shared.generated.resources/drawable/ic_vote_not_eligible.xml",
    -1L, -1L,
  ),
    )
)

/**
 * Private, so from outside this file the accessors above are the only way in. Each field uses lazy
 * in its default synchronized mode, so concurrent first reads still run an init_ function once and
 * share the result.
 */
private object SharedDrawables {
    // Backs Res.drawable.crown with the crown.png resource on its first read.
    val crown: DrawableResource by lazy { init_crown() }
    val free: DrawableResource by lazy { init_free() }
    val ic_ad_icon: DrawableResource by lazy { init_ic_ad_icon() }
    // The black and white logo fields are independent, so reading one leaves the other unbuilt.
    val ic_apple_logo_black: DrawableResource by lazy { init_ic_apple_logo_black() }
    val ic_apple_logo_white: DrawableResource by lazy { init_ic_apple_logo_white() }
    val ic_author: DrawableResource by lazy { init_ic_author() }
    val ic_category: DrawableResource by lazy { init_ic_category() }
    val ic_check: DrawableResource by lazy { init_ic_check() }
    val ic_choices: DrawableResource by lazy { init_ic_choices() }
    val ic_collection_1: DrawableResource by lazy { init_ic_collection_1() }
    val ic_desktop: DrawableResource by lazy { init_ic_desktop() }
    val ic_device: DrawableResource by lazy { init_ic_device() }
    val ic_double_arrow: DrawableResource by lazy { init_ic_double_arrow() }
    val ic_download: DrawableResource by lazy { init_ic_download() }
    val ic_flag: DrawableResource by lazy { init_ic_flag() }
    val ic_flame_fill: DrawableResource by lazy { init_ic_flame_fill() }
    val ic_flame_outline: DrawableResource by lazy { init_ic_flame_outline() }
    val ic_free: DrawableResource by lazy { init_ic_free() }
    val ic_google: DrawableResource by lazy { init_ic_google() }
    // The three heart fields used by NewVideoReelView are separate lazies, so showing only the
    // lock icon builds just ic_heart_lock.
    val ic_heart_fill: DrawableResource by lazy { init_ic_heart_fill() }
    val ic_heart_lock: DrawableResource by lazy { init_ic_heart_lock() }
    val ic_heart_outline: DrawableResource by lazy { init_ic_heart_outline() }
    val ic_home_dark_outline: DrawableResource by lazy { init_ic_home_dark_outline() }
    val ic_home_fill: DrawableResource by lazy { init_ic_home_fill() }
    val ic_home_outline: DrawableResource by lazy { init_ic_home_outline() }
    val ic_launcher_foreground: DrawableResource by lazy { init_ic_launcher_foreground() }
    val ic_lock: DrawableResource by lazy { init_ic_lock() }
    val ic_loved_by_user: DrawableResource by lazy { init_ic_loved_by_user() }
    val ic_myspace: DrawableResource by lazy { init_ic_myspace() }
    val ic_myspace_fill: DrawableResource by lazy { init_ic_myspace_fill() }
    // Built from ic_new.png when Res.drawable.ic_new is first read.
    val ic_new: DrawableResource by lazy { init_ic_new() }
    val ic_open_external: DrawableResource by lazy { init_ic_open_external() }
    val ic_original_image: DrawableResource by lazy { init_ic_original_image() }
    val ic_prompt: DrawableResource by lazy { init_ic_prompt() }
    val ic_relation: DrawableResource by lazy { init_ic_relation() }
    val ic_remix: DrawableResource by lazy { init_ic_remix() }
    val ic_replay: DrawableResource by lazy { init_ic_replay() }
    val ic_search: DrawableResource by lazy { init_ic_search() }
    // Declaration order does not matter here, because no field reads another.
    val ic_search_fill: DrawableResource by lazy { init_ic_search_fill() }
    val ic_series: DrawableResource by lazy { init_ic_series() }
    val ic_spark: DrawableResource by lazy { init_ic_spark() }
    val ic_upscale: DrawableResource by lazy { init_ic_upscale() }
    val ic_vote_not_eligible: DrawableResource by lazy { init_ic_vote_not_eligible() }
    // Holds the premium PNG resource once Res.drawable.premium has been read.
    val premium: DrawableResource by lazy { init_premium() }
    // Fields and accessors match one for one. A new drawable needs an init_ function, a field here
    // and an accessor above.
    val x_icon: DrawableResource by lazy { init_x_icon() }
}
