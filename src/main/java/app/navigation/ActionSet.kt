package app.navigation

/** What a slide or a featured post leads to, by its content type as the server names it ("wallpaper", "paywall"). */
enum class ActionSet { Wallpaper, Paywall, Unknown }

// Helper function to convert string to enum
internal fun parseContentType(contentType: String?): ActionSet =
    try {
        // Only the first character is upper-cased after lowercasing, so "WALLPAPER" becomes
        // "Wallpaper". A constant can only match if the rest of its name is lowercase.
        ActionSet.valueOf(
            contentType?.lowercase()?.replaceFirstChar { it.uppercase() }
                ?: "Unknown",
        )
    } catch (e: IllegalArgumentException) {
        // A null value maps to "Unknown", and any string with no matching constant also lands here
        // instead of throwing.
        ActionSet.Unknown
    }
