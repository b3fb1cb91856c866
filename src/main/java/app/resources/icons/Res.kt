/*
 * Gives typed access to the app's bundled Compose resources: the nested drawable and string
 * objects only serve as receivers for accessor extension properties, readBytes puts the resources
 * folder in front of a relative path, and the one string accessor builds its StringResource
 * lazily, on first use.
 */
@file:OptIn(InternalResourceApi::class)

package app.resources.icons

import org.jetbrains.compose.resources.InternalResourceApi
import org.jetbrains.compose.resources.ResourceItem
import org.jetbrains.compose.resources.StringResource
import org.jetbrains.compose.resources.readResourceBytes

/**
 * The app's Compose resources (a hand-kept copy of the generated accessors). The files are Android
 * assets under composeResources/trueai.shared.generated.resources/; drawables are in
 * DrawableResources.kt. Strings are written in values/strings.xml and read from
 * values/strings.commonMain.cvr, the form the resources plugin makes of it (one
 * "string|name|base64 text" line each, addressed by offset and size).
 */
public object Res {
    public object drawable

    public object string

    /** Reads a file of the resources, e.g. "files/aboutlibraries.json". */
    public suspend fun readBytes(path: String): ByteArray =
        readResourceBytes("composeResources/trueai.shared.generated.resources/$path")
}

public val Res.string.signin_button_caption: StringResource
    get() = SharedStrings.signin_button_caption

private object SharedStrings {
    val signin_button_caption: StringResource by lazy { init_signin_button_caption() }
}

/**
 * The empty qualifier set makes this item match every locale and configuration; offset 0 and size
 * 41 give the byte span of this key's entry in the .cvr file.
 */
private fun init_signin_button_caption(): StringResource = StringResource(
    "string:signin_button_caption", "signin_button_caption",
    setOf(
        ResourceItem(setOf(), "composeResources/trueai.shared.generated.resources/values/strings.commonMain.cvr", 0, 41),
    )
)
