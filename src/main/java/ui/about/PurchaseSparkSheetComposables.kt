/*
 * Holds a back-arrow icon lambda with a RowScope receiver, for use as button content.
 */
package ui.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable

internal object PurchaseSparkSheetComposables {

    /**
     * The auto-mirrored arrow flips direction in right-to-left layouts.
     */
    internal val backButton: @Composable RowScope.() -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Filled.ArrowBack,
            contentDescription = "Back"
        )
    }
}
