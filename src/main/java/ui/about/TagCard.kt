package ui.about

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.f
import androidx.compose.foundation.layout.p
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextMotion
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.network.dto.RecommendationDto
import app.navigation.AsyncImage

@Composable
fun TagCard(item: RecommendationDto, title: String? = null, modifier: Modifier = Modifier, onClick: () -> Unit) {

    // Items without a social value are drawn as circles; others use the theme shape.
    val cardShape = if (item.social == null) CircleShape else MaterialTheme.shapes.d()

    // The caller's modifier is applied to the inner Box, not the card, so size, padding and border
    // here are fixed.
    val mod = Modifier
        .p(60.dp)
        .autoElevatedBorder(shape = cardShape)

    Card(onClick = onClick, modifier = mod, shape = cardShape, colors = CardDefaults.b(DynamicTheme.colors.tintedBackground)){

        Box(modifier = Modifier.f().then(modifier), contentAlignment = Alignment.e()) {
            val defaultTextStyle = MaterialTheme.typography.n().copy(
                color = Color(0x00000000),
                fontSize = 12.sp,
                fontWeight = FontWeight.h(),
                letterSpacing = 0.2.sp,
                textMotion = TextMotion.a()
            )

            // Draw order matters: image, then title, then the optional overlay on top of both.
            AsyncImage(
                model = item.thumbnail,
                contentDescription = item.title,
                modifier = Modifier.f(),
                contentScale = ContentScale.a()
            )
            BlackShadowText(text = item.title, textStyle = defaultTextStyle, shadowColor = Color.g())

            // Dims the card unless its search query matches the given title
            title?.let {
                val satColor = if (item.searchQuery != it) {
                    Color.a().copy(alpha = 0.4f)
                } else {
                    Color.e()
                }
                Box(modifier = Modifier.f().background(satColor))
            }

        }
    }
}
