/*
 * Adapts the component's navigateToRelatedSeriesScreen into a (String) -> Unit callback.
 */
package app.preview

class RelatedSeriesReference(private val receiver: WallpaperPreviewComponent) :
    (String) -> Unit {
    override fun invoke(p1: String) = receiver.navigateToRelatedSeriesScreen(p1)
}
