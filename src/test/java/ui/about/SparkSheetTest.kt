/*
 * Renders the sheet in Purchase mode, with its content built from StandInBilling's offerings and a
 * link handler that opens nothing. It then captures the id that the purchase lambda receives.
 */
package ui.about

import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import app.billing.DataState
import app.generation.LoadState
import app.paywall.metadataFromMap
import app.paywall.toPackageModel
import com.revenuecat.purchases.kmp.StandInBilling
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import platform.LinkHandler
import platform.LocalLinkHandler
import welridex.ai.RegisterActivityRule

/** The sparks sheet over the stand-in's "sparks" offering: a product's button asks for that product. */
@RunWith(RobolectricTestRunner::class)
class SparkSheetTest {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @Test
    fun buyingAPackAsksForItsId() {
        // getValue throws if the offering map has no "sparks" entry.
        val offering = StandInBilling.offerings.all.getValue("sparks")
        // Each package is paired with the offering metadata stored under its own identifier.
        val packs = offering.availablePackages.map { it.toPackageModel(offering.metadata.metadataFromMap(it.identifier)) }
        var asked: String? = null
        compose.setContent {
            CompositionLocalProvider(LocalLinkHandler provides object : LinkHandler { override suspend fun open(url: String) {} }) {
                // Only the fourth argument records anything: it stores the id it is given.
                RenderSparkSheet(SparkSheetType.Purchase, LoadState.None, {}, { asked = it }, {}, DataState.Content(packs)) {}
            }
        }
        compose.onNodeWithText("Spark is an in-app currency utilized for generating, remixing and upscaling a wallpaper.").assertExists()
        // Matched on the unmerged tree, where the button's label is a node of its own.
        compose.onNodeWithText("Buy 50 Sparks for $3.99", useUnmergedTree = true).performClick()
        compose.waitForIdle()
        assertEquals("sparks_50", asked)
    }
}
