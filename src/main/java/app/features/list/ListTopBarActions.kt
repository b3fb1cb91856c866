/*
 * Supplies the list screen's top-bar actions: the spark balance, whose tap opens the sparks sheet.
 * It also offers a static helper that decides whether a submitted query searches or navigates
 * back.
 */
package app.features.list

import androidx.compose.foundation.layout.RowScope
import ui.about.SparkCoinContainer
import app.model.WallpaperType
import androidx.compose.runtime.State
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

public class ListTopBarActions(
    private val type: WallpaperType,
    private val resultState: State<*>,
    private val openSparksSheet: (String) -> Unit,
    private val onBack: () -> Unit
) {
    @Composable
    public fun RowScope.content() {
        // Desktop shows neither the coin container nor its trailing spacer.
        if (type != WallpaperType.Desktop) {
            // Reading the State during composition makes a change in the spark count redraw the
            // container.
            val sparks = getWallpaperState(resultState).sparks
            // The sparks-sheet callback is handed over as the purchase action; it is passed
            // through unchanged.
            SparkCoinContainer(sparks, openSparkPurchaseSheet = openSparksSheet)
            Spacer(modifier = Modifier.width(10.dp))
        }
    }

    public companion object {
        /**
         * Lives in the companion, so a search field can call it with only the shared State and
         * callbacks, without an instance.
         */
        public fun handleQuery(
            onSearch: (String) -> Unit,
            onBack: () -> Unit,
            state: State<*>,
            query: String
        ) {
            // When the state is not searchable, a submitted query is dropped and the screen
            // navigates back instead.
            if (getWallpaperState(state).isSearchable) onSearch(query) else onBack()
        }
    }
}
