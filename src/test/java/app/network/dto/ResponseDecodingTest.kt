/*
 * Decodes backend JSON into AiGenerationResponse and SeriesDto with kotlinx.serialization. It
 * checks optional fields, the mapping of snake_case keys and the rejection of an incomplete
 * series.
 */
package app.network.dto

import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class ResponseDecodingTest {
    private val json = Json { ignoreUnknownKeys = true }

    @Test
    fun generationResponseNeedsOnlyCode() {
        val response = json.decodeFromString(AiGenerationResponse.serializer(), """{"code":402}""")
        assertEquals(402, response.code)
        // data and message are absent from the input, so they take their null defaults.
        assertNull(response.data)
        assertNull(response.message)
    }

    @Test
    fun seriesReadsRenamedFieldsAndRefusesMissingOnes() {
        val series = json.decodeFromString(SeriesDto.serializer(), """{"name":"Neon","description":"d","image":"i.png",
            "product_id":"p1","highlight":true,"id":"s1","created":"2024","total_wallpapers":4,"new":false}""")
        assertEquals("i.png", series.imageUrl)
        assertEquals("p1", series.productId)
        assertEquals(4, series.totalWallpapers)
        try {
            json.decodeFromString(SeriesDto.serializer(), """{"name":"Neon"}""")
            // This is thrown inside the try but is not a SerializationException, so it escapes the
            // catch and fails the test if decoding wrongly succeeds.
            throw AssertionError("a series without its fields decoded")
        } catch (expected: SerializationException) {
        }
    }
}
