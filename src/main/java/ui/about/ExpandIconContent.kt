package ui.about

import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
fun ExpandIconContent(
    expandedState: MutableState<Boolean>
) {
    // The icon depends on isConsentChecked applied to the expanded state. This composable only
    // reads the state and never writes it.
    val icon = if (isConsentChecked(expandedState)) {
        d0.a_2.a(Y.c_2.c_3)
    } else {
        d0.b_2.a(Y.c_2.c_3)
    }
    Icon(
        imageVector = icon,
        contentDescription = "Expand",
        modifier = Modifier.size(24.dp)
    )
}
