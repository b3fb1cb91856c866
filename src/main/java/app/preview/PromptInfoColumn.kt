/*
 * Renders a wallpaper's optional prompt and model name as a vertical column, used as the body of
 * the prompt info dialog: the prompt as plain text and the model as a chip in the app's surface
 * colours.
 */
package app.preview

import androidx.compose.foundation.layout.Column
import androidx.compose.material3.SuggestionChip
import androidx.compose.material3.SuggestionChipDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import ui.about.AppTheme
import app.model.WallpaperDomain

/**
 * Each optional field is drawn only when present, so with neither set the column is empty.
 */
class PromptInfoColumn(private val wallpaper: WallpaperDomain) {
    /**
     * Target for the chip's required onClick.
     */
    private fun noOp() = Unit

    @Composable
    operator fun invoke() {
        val item = wallpaper
        Column {
            // The prompt is emitted first, so when both values exist the text sits above the chip.
            item.prompt?.let {
                Text(
                    text = it
                )
            }
            item.modelUsed?.let {
                // The chip only displays the value, and its click does nothing.
                SuggestionChip(
                    onClick = { noOp() },
                    label = {
                        Text(
                            text = it
                        )
                    },
                    colors = SuggestionChipDefaults.suggestionChipColors(
                        containerColor = AppTheme.colors.surface,
                        labelColor = AppTheme.colors.onSurface
                    )
                )
            }
        }
    }
}
