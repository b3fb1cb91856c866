/*
 * Pairs an original image URL with two variation URLs, and keeps a fixed list of sample sets in
 * the companion object for shared access.
 */
package ui.about

data class SampleImage(
    val originalImage: String,
    val variation1: String,
    val variation2: String
) {

    companion object {
        /**
         * Two sets of three remote image URLs each, with spaces in file names percent-encoded as
         * %20.
         */
        val samples = listOf(
            SampleImage(
                originalImage = "https://img.media-host.example/remix_samples/red_og%20Large.jpeg",
                variation1 = "https://img.media-host.example/remix_samples/red_1.jpeg",
                variation2 = "https://img.media-host.example/remix_samples/red_2.jpeg"
            ),
            SampleImage(
                originalImage = "https://img.media-host.example/remix_samples/forest_og.jpeg",
                variation1 = "https://img.media-host.example/remix_samples/forest_1%20Medium.jpeg",
                variation2 = "https://img.media-host.example/remix_samples/forest_2%20Medium.jpeg"
            )
        )
    }
}
