/*
 * Renders a fixed 60 dp clickable card for a recommendation. Its thumbnail is cropped to fill the
 * card, and its title is drawn on top with a black drop shadow. An optional layer dims cards whose
 * search query differs from a given title. Items without a social value get a circular shape, and
 * the rest get the theme's medium shape.
 */
package ui.about

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextMotion
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.network.dto.RecommendationDto
import coil3.compose.AsyncImage

@Composable
fun TagCard(item: RecommendationDto, title: String? = null, modifier: Modifier = Modifier, onClick: () -> Unit) {

    // Picks the shape once, so the border and the Card use the same outline.
    val cardShape = if (item.social == null) CircleShape else MaterialTheme.shapes.medium

    // The caller's modifier is not applied here, which keeps the card at 60 dp. It goes to the
    // inner Box instead.
    val mod = Modifier
        .size(60.dp)
        .autoElevatedBorder(shape = cardShape)

    Card(onClick = onClick, modifier = mod, shape = cardShape, colors = CardDefaults.cardColors(containerColor = LocalDynamicColorState.current.tintedBackground)){

        // Chaining the caller's modifier after fillMaxSize adds to the full-card box rather than
        // replacing it.
        Box(modifier = Modifier.fillMaxSize().then(modifier), contentAlignment = Alignment.Center) {
            // The style's own color is fully transparent, but BlackShadowText passes shadowColor
            // as Text's color parameter, which takes precedence over the style color.
            val defaultTextStyle = MaterialTheme.typography.titleMedium.copy(
                color = Color(0x00000000),
                fontSize = 12.sp,
                fontWeight = FontWeight.SemiBold,
                letterSpacing = 0.2.sp,
                textMotion = TextMotion.Animated
            )

            // Declared first in the Box, so the title and the dim layer stack above the image.
            AsyncImage(
                model = item.thumbnail,
                contentDescription = item.title,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop
            )
            // Draws white text over a black shadow, offset 2 px down with a blur radius of 6.
            BlackShadowText(text = item.title, textStyle = defaultTextStyle, shadowColor = Color.White)

            // Dims the card unless its search query matches the given title
            title?.let {
                // With title "A", an item whose searchQuery is "B" gets a black overlay at 40%
                // alpha, while a matching item gets a transparent one. A null title adds no layer
                // at all.
                val dimColor = if (item.searchQuery != it) {
                    Color.Black.copy(alpha = 0.4f)
                } else {
                    Color.Transparent
                }
                // Declared last, so the overlay covers both the image and the title text.
                Box(modifier = Modifier.fillMaxSize().background(dimColor))
            }

        }
    }
}

/** The card's title: drawn in [shadowColor] over a black drop shadow, so it reads on any thumbnail. */
@Composable
fun BlackShadowText(text: String, textStyle: TextStyle, shadowColor: Color) =
    Text(text, color = shadowColor, style = textStyle.copy(shadow = Shadow(Color.Black, Offset(0f, 2f), 6f)))
