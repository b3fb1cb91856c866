package ui.about

import androidx.compose.material3.IconButton
import androidx.compose.material3.IconButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/** Why the sparks sheet is open: the user asked to buy sparks, ran out of them, or it is closed. */
enum class SparkSheetType { None, Purchase, OutOfSparks }

/** An icon button on a filled circle of [containerColor]. */
@Composable
fun ColoredIconButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color,
    content: @Composable () -> Unit,
) = IconButton(onClick, modifier, enabled, IconButtonDefaults.iconButtonColors(containerColor = containerColor), content = content)
