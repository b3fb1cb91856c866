/*
 * Holds fixed pieces of composable UI as lambdas kept in one object, so every caller gets the same
 * lambda instance for a content slot. These are a header caption, a "My Generations" label with
 * icon, a content notice, rotating prompt hints, a close icon and a create-button label.
 * examplesLambda renders each hint through textLambda, so restyling textLambda also restyles the
 * hints.
 */
package app.textimage

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.generation.LoadState
import app.resources.icons.Res
import app.resources.icons.ic_prompt
import kotlinx.collections.immutable.toImmutableList
import org.jetbrains.compose.resources.painterResource
import ui.about.AnimatedPlaceholder
import ui.about.AppTheme

internal object ComposableSingletons {

    /**
     * Small 10sp caption in the primary text color at 60% alpha, so it reads dimmer than regular
     * text.
     */
    val headerLambda: @Composable ColumnScope.() -> Unit = {
        val style = MaterialTheme.typography.labelSmall.copy(fontSize = 10.sp)
        Text(
            "Create stunning wallpapers with AI",
            color = AppTheme.colors.textPrimary.copy(alpha = 0.6f),
            letterSpacing = 0.5.sp,
            lineHeight = 16.sp,
            style = style,
        )
    }

    /**
     * The RowScope receiver lets this fill a row-shaped slot such as a button's content. The inner
     * Row keeps the label and icon 5dp apart and vertically centered.
     */
    val textButtonLambda: @Composable RowScope.() -> Unit = {
        Row(
            horizontalArrangement = Arrangement.spacedBy(5.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // An unspecified line height drops any line height taken from the current style, so
            // the label's height comes from the font alone next to the 16dp icon.
            Text(
                "My Generations",
                fontSize = 12.sp,
                fontWeight = FontWeight.Medium,
                style = LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified),
            )
            // A null content description leaves the icon unannounced, and the text label carries
            // the meaning.
            Icon(
                painterResource(Res.drawable.ic_prompt),
                null,
                Modifier.size(16.dp),
                AppTheme.colors.textSecondary,
            )
        }
    }

    val sensitiveNoticeLambda: @Composable () -> Unit = {
        Text(
            "Be respectful and avoid sensitive content",
            color = AppTheme.colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
    }

    val textLambda: @Composable (String) -> Unit = { text ->
        Text(text, fontSize = 15.sp)
    }

    // Rotating prompt hints, each rendered by textLambda
    val examplesLambda: @Composable () -> Unit = {
        AnimatedPlaceholder(
            listOf(
                "Mention scene/view, styles, color",
                "Eg: Neon, landscape, moon",
                "Eg: Abstract, art, colors",
            ).toImmutableList(),
            content = textLambda,
        )
    }

    val iconLambda: @Composable () -> Unit = {
        val icon = Icons.Default.Close
        val tint = AppTheme.colors.icon
        Icon(icon, null, Modifier.size(16.dp), tint)
    }

    /**
     * The LoadState argument is ignored, so the label reads "Create" in every state.
     */
    val createButtonLambda: @Composable RowScope.(LoadState) -> Unit = { _ ->
        Text("Create")
    }
}
