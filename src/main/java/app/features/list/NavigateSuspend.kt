package app.features.list

import I.B_2
import J.I_2
import app.model.WallpaperType

internal class NavigateSuspend(
    private val type: WallpaperType,
    private val screen: B_2,
    private val sink: I_2
) {
    suspend operator fun invoke() {
        // Only Desktop uses screen; every other type goes to sink.
        when (type) {
            WallpaperType.Desktop -> screen.L(0)
            else -> sink.F(0)
        }
    }
}
