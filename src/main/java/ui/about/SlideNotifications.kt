/*
 * Draws a notification card in two forms: one with free-form content that calls a dismiss callback
 * when tapped, and one with fixed text plus optional icon and action slots. Both give the Card a
 * transparent container color and pass the shape and background color to the container modifier.
 * The caller's modifier is applied after clip, so it sits inside the clipped shape.
 */
package ui.about

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Content goes into a full-width column with no padding, so the caller controls all spacing.
 */
@Composable
fun SlideNotification(
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit
) {
    // The content color is derived from the surface color, even though the Card itself stays
    // transparent.
    val colors = CardDefaults.cardColors(
        containerColor = Color.Transparent,
        contentColor = contentColorFor(AppTheme.colors.surface)
    )
    // Putting clip before clickable keeps the touch ripple inside the medium shape. Elevation here
    // is 0.dp, while the text variant uses 4.dp.
    Card(
        onClick = onDismiss,
        modifier = Modifier
            .clip(MaterialTheme.shapes.medium)
            .clickable(onClick = onDismiss)
            .then(modifier)
            .container(MaterialTheme.shapes.medium, AppTheme.colors.surface, 0.dp),
        shape = MaterialTheme.shapes.medium,
        colors = colors
    ) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            content()
        }
    }
}

/**
 * Lays out, from top to bottom, the icon, the text and the action.
 */
@Composable
fun SlideNotification(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = AppTheme.colors.surface,
    icon: @Composable (ColumnScope.() -> Unit)? = null,
    action: @Composable (ColumnScope.() -> Unit)? = null
) {
    // Content color is always derived from surface, whatever the color argument is.
    val colors = CardDefaults.cardColors(
        containerColor = Color.Transparent,
        contentColor = contentColorFor(AppTheme.colors.surface)
    )
    // The color argument reaches only container, because the Card's own color is transparent.
    Card(
        modifier = Modifier
            .clip(MaterialTheme.shapes.large)
            .then(modifier)
            .container(MaterialTheme.shapes.large, color, 4.dp),
        shape = MaterialTheme.shapes.large,
        colors = colors
    ) {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(10.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The 16.dp spacer is added only with an icon, so no empty gap is left without one.
            if (icon != null) {
                icon()
                Spacer(Modifier.height(16.dp))
            }
            // The text sits 20.dp from each side (10.dp from the column plus 10.dp here). It is
            // capped at six lines of 20.sp, about 120.sp tall, and is ellipsized beyond that.
            Text(
                text = text,
                modifier = Modifier
                    .align(Alignment.Start)
                    .padding(horizontal = 10.dp),
                color = AppTheme.colors.onSurface,
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center,
                lineHeight = 20.sp,
                overflow = TextOverflow.Ellipsis,
                maxLines = 6
            )
            // The spacer comes before the action, so the text keeps the same 16.dp gap to
            // whichever slot is present.
            if (action != null) {
                Spacer(Modifier.height(16.dp))
                action()
            }
        }
    }
}
