package ui.about

import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ExpandIconContent(
    expandedState: MutableState<Boolean>
) {
    // The icon depends on isSelected applied to the expanded state. This composable only
    // reads the state and never writes it.
    val icon = if (isSelected(expandedState)) {
        Icons.Filled.KeyboardArrowUp
    } else {
        Icons.Filled.KeyboardArrowDown
    }
    Icon(
        imageVector = icon,
        contentDescription = "Expand",
        modifier = Modifier.size(24.dp)
    )
}
