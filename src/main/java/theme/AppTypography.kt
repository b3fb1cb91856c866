package theme

import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable

/** The app's text styles: Material 3's defaults, the project ships no font of its own. */
@Composable
fun appTypography(): Typography = Typography()
