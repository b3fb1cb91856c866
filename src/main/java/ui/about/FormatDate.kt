/*
 * Formats an optional ISO-8601 timestamp as a localized medium date.
 */
package ui.about

import java.time.Instant
import java.time.ZoneId
import java.time.format.DateTimeFormatter
import java.time.format.FormatStyle

/** An ISO-8601 instant ("2026-01-01T00:00:00Z") as a medium date of the device's locale; null when absent or unreadable. */
fun formatDate(date: String?): String? = date?.let {
    // Instant.parse throws on malformed text, and runCatching turns that into null rather than a
    // crash.
    runCatching { DateTimeFormatter.ofLocalizedDate(FormatStyle.MEDIUM).format(Instant.parse(it).atZone(ZoneId.systemDefault())) }.getOrNull()
}
