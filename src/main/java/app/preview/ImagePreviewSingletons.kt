/*
 * Holds fixed Compose content lambdas for the image preview's buttons, labels and counter digits
 * as properties of one object, so callers pass the same lambda instance on every composition. Most
 * take a RowScope argument they never use, which lets them fill a button's content slot while
 * laying out their own children. They hold only static text and drawable resources, so they share
 * no state and need no call order.
 */
package app.preview

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.icons.Res
import app.resources.icons.ic_ad_icon
import app.resources.icons.ic_prompt
import app.resources.icons.ic_remix
import org.jetbrains.compose.resources.painterResource
import ui.about.AppTheme
import ui.about.CounterDigit
import ui.about.AutoSizeText

/**
 * Every property is created once, when the object is first accessed, and reused afterwards.
 */
object ImagePreviewSingletons {
    val greatButtonContent: @Composable (RowScope) -> Unit = {
        Text("Great!")
    }

    val retryButtonContent: @Composable (RowScope) -> Unit = {
        Text("Retry")
    }

    /**
     * A Column stacks the bold label above the ad icon, centered, inside 10dp padding, instead of
     * placing them side by side in the row.
     */
    val watchAdButtonContent: @Composable (RowScope) -> Unit = {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("WATCH AD", fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
            Spacer(Modifier.width(10.dp))
            Icon(
                painter = painterResource(Res.drawable.ic_ad_icon),
                contentDescription = "Watch Ad"
            )
        }
    }

    /**
     * Follows the watch-ad layout and text style, with the label alone.
     */
    val upgradeButtonContent: @Composable (RowScope) -> Unit = {
        Column(
            modifier = Modifier.padding(10.dp),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text("Upgrade to Ad-Free", fontWeight = FontWeight.Bold, letterSpacing = 0.5.sp)
        }
    }

    val maybeLaterButtonContent: @Composable (RowScope) -> Unit = {
        Text("Maybe later", style = MaterialTheme.typography.labelLarge)
    }

    val copyPromptButtonContent: @Composable (RowScope) -> Unit = {
        Text("Copy Prompt")
    }

    val promptModelLabelContent: @Composable () -> Unit = {
        Text("Prompt & Model Used")
    }

    /**
     * The AnimatedContentScope receiver lets this be passed as AnimatedContent's content; each
     * CounterDigit is drawn as its value in bold.
     */
    val digitTransitionContent: @Composable AnimatedContentScope.(CounterDigit) -> Unit = { state ->
        Text(state.value.toString(), fontWeight = FontWeight.Bold)
    }

    /**
     * Text, a 5dp gap and a 20dp icon in the theme's icon color go straight into the caller's row;
     * the null content description leaves the visible text as the only label.
     */
    val viewPromptButtonContent: @Composable (RowScope) -> Unit = {
        AutoSizeText("View Prompt")
        Spacer(Modifier.width(5.dp))
        Icon(
            painter = painterResource(Res.drawable.ic_prompt),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = AppTheme.colors.icon
        )
    }

    /**
     * Same layout as the view-prompt content, with the remix icon.
     */
    val remixButtonContent: @Composable (RowScope) -> Unit = {
        AutoSizeText("Remix")
        Spacer(Modifier.width(5.dp))
        Icon(
            painter = painterResource(Res.drawable.ic_remix),
            contentDescription = null,
            modifier = Modifier.size(20.dp),
            tint = AppTheme.colors.icon
        )
    }
}
