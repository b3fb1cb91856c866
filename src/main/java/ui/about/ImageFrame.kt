package ui.about

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed

/** The frame of a remix sample's image: it fills its weighted box, over the surface colour until the image shows. */
fun Modifier.imageFrame(): Modifier = composed { fillMaxSize().background(AppTheme.colors.surface) }
