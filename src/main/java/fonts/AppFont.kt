package fonts

import androidx.compose.ui.text.font.FontFamily

/** The app's text font: the project ships no font files, so it is the platform default. */
val appFontFamily: FontFamily = FontFamily.Default
