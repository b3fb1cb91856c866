/*
 * Wraps the Material 3 Button with the app theme's colours and a loading state. While the state is
 * Loading, the button is disabled and a small spinner replaces its content.
 */
package ui.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.dp
import app.generation.LoadState

/** The app's filled button; while [state] is Loading it shows a spinner and takes no click. */
@Composable
fun EnhancedButton(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    containerColor: Color = AppTheme.colors.buttonContainer,
    contentColor: Color = AppTheme.colors.onButtonContainer,
    shape: Shape = MaterialTheme.shapes.medium,
    state: LoadState = LoadState.None,
    content: @Composable RowScope.() -> Unit
) = Button(
    onClick = onClick,
    modifier = modifier,
    enabled = enabled && state !is LoadState.Loading,
    shape = shape,
    colors = ButtonDefaults.buttonColors(containerColor = containerColor, contentColor = contentColor)
) {
    // The spinner is 18 dp with a 2 dp stroke in the content colour, so it fits the button's row.
    // Any state other than Loading shows the caller's content.
    if (state is LoadState.Loading) CircularProgressIndicator(Modifier.size(18.dp), contentColor, 2.dp) else content()
}
