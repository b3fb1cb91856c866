/*
 * Checks that GenerationUtils maps backend response codes to their singleton results and gives
 * each GenerationType its label and progress text.
 */
package app.generation

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GenerationUtilsTest {
    @Test
    fun responseCodesMapToTheirResults() {
        assertSame(NoRequestsRemaining.instance, GenerationUtils.responseFromCode(0))
        assertSame(RequestCreated.instance, GenerationUtils.responseFromCode(200))
        assertSame(RequestFailed.instance, GenerationUtils.responseFromCode(209))
        assertSame(UnverifiedSparks.instance, GenerationUtils.responseFromCode(997))
        val unknown = GenerationUtils.responseFromCode(500)
        assertSame(UnknownError.instance, unknown)
        // An unmapped code such as 500 yields the shared UnknownError, whose code reads -1 rather
        // than the code that was passed in.
        assertEquals(-1, unknown.code)
    }

    @Test
    fun everyTypeHasItsTexts() {
        // Both lists follow the declaration order of GenerationType.entries.
        assertEquals(listOf("Remix", "Generation", "Upscale"), GenerationType.entries.map(GenerationUtils::typeName))
        assertEquals(listOf("Remixing", "Generating", "Upscaling"), GenerationType.entries.map(GenerationUtils::progressText))
    }
}
