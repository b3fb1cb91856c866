/*
 * Defines the paywall's composable content pieces as values on a singleton object, so each lambda
 * is built once when the object is first accessed. Lambdas with a LazyItemScope receiver can only
 * be called as lazy-list item content, RowScope ones inside a row, and receiver-less ones fill
 * plain composable slots. Only renewsNoteLambda takes an argument, and it decides at call time
 * whether anything appears.
 */
package app.paywall

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.LocalContentColor
import ui.about.AppTheme
import ui.about.AutoSizeText

/**
 * Holds stable lambda instances for the PayWall UI so they are not recreated on each recomposition.
 */
object PayWallLambdas {
    /**
     * The small spacer is 5.dp high and largeSpacerLambda doubles it to 10.dp.
     */
    val spacerLambda: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(5.dp)) }
    val largeSpacerLambda: @Composable LazyItemScope.() -> Unit = { Spacer(modifier = Modifier.height(10.dp)) }

    /**
     * The colour comes from AppTheme.colors when the lambda composes, not when it is created.
     */
    val primeTitleLambda: @Composable LazyItemScope.() -> Unit = {
        Text(
            text = "\uD83D\uDC51 PaletteAI Prime",
            fontSize = 30.sp,
            fontWeight = FontWeight.Bold,
            color = AppTheme.colors.primary
        )
    }

    /**
     * A no-op for slots whose parameter needs a composable but should show nothing.
     */
    val emptyLambda: @Composable () -> Unit = {}

    val contactLambda: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Email,
            contentDescription = "Contact"
        )
    }

    val questionsLambda: @Composable () -> Unit = {
        Text(
            text = "If you have any questions or concerns about the app, including purchases or paywall issues, our team is ready to assist you. \n" +
                    "Feel free to connect with us via any of the following methods:"
        )
    }

    val twitterLambda: @Composable RowScope.() -> Unit = { Text("Acme Labs on X/Twitter") }

    /**
     * The close icon, a 10.dp gap and the label are placed in sequence within the calling row.
     */
    val closeLambda: @Composable RowScope.() -> Unit = {
        Icon(imageVector = Icons.Default.Close, contentDescription = "Close")
        Spacer(modifier = Modifier.width(10.dp))
        AutoSizeText("Dismiss")
    }

    /**
     * When showNote is false this emits nothing and takes no space, and when true the text uses
     * the surrounding content colour at 80% alpha.
     */
    val renewsNoteLambda: @Composable (showNote: Boolean) -> Unit = { showNote ->
        if (showNote) {
            Text(
                text = "Renews automatically. Cancel anytime.",
                color = LocalContentColor.current.copy(alpha = 0.8f),
                fontSize = 12.sp
            )
        }
    }

    val writeToUsLambda: @Composable RowScope.() -> Unit = { Text("Write to us") }
}
