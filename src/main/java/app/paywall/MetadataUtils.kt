/*
 * Turns store packages and their raw metadata into paywall models. toPackageModel picks the title
 * and SubscriptionPeriod from the prefix of the package identifier, and falls back to the store
 * title cleaned by sanitizeTitle. Metadata is supplied separately. metadataFromMap fetches the raw
 * text for an identifier, parseMetadata splits it into key/value pairs, and parseValue types each
 * value before the three known keys are cast.
 */
package app.paywall

import com.revenuecat.purchases.kmp.models.Package
import subscription.PlanMetadata
import subscription.PaywallPackage
import subscription.SubscriptionPeriod
import logging.Logger

/**
 * Replacements run in argument order on the text left by earlier ones, so order matters.
 */
fun String.removeAll(vararg strings: String): String {
    var result = this
    for (str in strings) {
        // replace removes every occurrence, not only the first, before the next string is applied.
        result = result.replace(str, "")
    }
    return result
}

/**
 * Matches are case-sensitive substrings anywhere, even inside words. "Wallpapers" precedes
 * "Wallpaper" so no stray "s" remains. "AI" turns "PaletteAI" into "Palette" before "Palette" is
 * removed. Only the ends are trimmed, and the result can be empty.
 */
fun String.sanitizeTitle(): String {
    // For example, "Ocean Live Wallpaper" loses "Live" to become "Ocean  Wallpaper", then loses
    // "Wallpaper" to become "Ocean  ", and trim leaves "Ocean". Inner double spaces such as in
    // "Ocean  Sky" are kept.
    return this.removeAll(
        "TrueAI",
        "-",
        "AI",
        "Wallpapers",
        "(",
        ")",
        "Live",
        "Wallpaper",
        "&",
        "Remix",
        ":",
        "Stunning",
        "4K",
        "PaletteAI",
        "Palette",
        "Dark",
        ).trim()
}

// Parses metadata written as {on_sale = ..., off = ..., heavy = ...}
fun parseMetadata(rawMetadata: String): PlanMetadata {
    // Values cannot contain commas. A pair without "=" throws, and a missing or mistyped key makes
    // its cast throw.
    val trimmed = rawMetadata.trim('{', '}')
    // For example, "{on_sale = true, off = 20%, heavy = false}" yields on_sale→true, off→"20%" and
    // heavy→false.
    val pairs =
        trimmed
            .split(",")
            .map { it.trim() }
            .associate { pair ->
                val (key, value) = pair.split("=", limit = 2)
                // limit = 2 splits on the first "=" only, so a value that itself contains "="
                // stays whole.
                key.trim() to parseValue(value.trim())
            }
    // Keys other than on_sale, off and heavy are parsed and then ignored.
    return PlanMetadata(
        onSale = pairs["on_sale"] as Boolean,
        offerText = pairs["off"] as String,
        heavyGeneration = pairs["heavy"] as Boolean,
    )
}

/**
 * Returns null when the map has no entry for identifier or the entry is null. Any value is turned
 * into text with toString before parsing.
 */
fun Map<String, Any?>.metadataFromMap(identifier: String): PlanMetadata? =
    this[identifier]?.let {
        val rawMetadata = it.toString()
        Logger.d { "Raw Metadata $rawMetadata" }
        parseMetadata(rawMetadata)
    }

/**
 * Booleans are checked first, and "%" before numbers, so "20%" stays text while "20" becomes 20.0.
 */
fun parseValue(value: String): Any =
    when {
        value.equals("true", ignoreCase = true) -> true
        value.equals("false", ignoreCase = true) -> false
        // Percentages stay as text
        value.contains("%") -> value
        value.toDoubleOrNull() != null -> value.toDouble()
        else -> value
    }

// Maps a store package to the model shown on the paywall
fun Package.toPackageModel(viewModel: PlanMetadata?): PaywallPackage =
    PaywallPackage(
        title =
            when {
                // The title and period branches must test the same prefixes in the same order.
                this.identifier.startsWith("monthly") -> "Monthly Subscription"
                // These are prefix tests, so "annual_sale" still counts as annual, and the first
                // matching branch wins.
                this.identifier.startsWith("annual") -> "Annual Subscription"
                this.identifier.startsWith("lifetime") -> "Lifetime Access"
                this.identifier.startsWith("weekly") -> "Weekly Subscription"
                else -> this.storeProduct.title.sanitizeTitle()
            },
        price = storeProduct.price.formatted,
        metadata = viewModel,
        null,
        productDescription = this.storeProduct.localizedDescription,
        period =
            when {
                // The period uses the same prefixes as the title. A package titled "Annual
                // Subscription" therefore always gets Annual, and an unmatched id gets Unknown
                // together with the sanitized store title.
                this.identifier.startsWith("monthly") -> SubscriptionPeriod.Monthly
                this.identifier.startsWith("annual") -> SubscriptionPeriod.Annual
                this.identifier.startsWith("lifetime") -> SubscriptionPeriod.Lifetime
                this.identifier.startsWith("weekly") -> SubscriptionPeriod.Weekly
                else -> SubscriptionPeriod.Unknown
            },
        data = this,
    )
