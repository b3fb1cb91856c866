/*
 * Shows a Spark balance as a rounded, bordered chip holding the number and a spark icon, or a
 * small spinner while the balance is unknown. Tapping the chip sets a saveable flag that opens an
 * alert dialog listing Spark costs. The dialog's buy button clears that flag and then calls
 * openSparkPurchaseSheet with "sparks". Dismissing the dialog or pressing Close only clears the
 * flag. The caller's modifier is chained after the chip's clip, border and click handler, and it
 * is not applied to the spinner.
 */
package ui.about

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.resources.icons.Res
import app.resources.icons.ic_spark
import org.jetbrains.compose.resources.painterResource

/**
 * The purchase callback is reached only through the dialog's buy button, so a caller cannot skip
 * the dialog from the chip itself.
 */
@Composable
fun SparkCoinContainer(
    count: Int? = null,
    modifier: Modifier = Modifier,
    openSparkPurchaseSheet: (String) -> Unit,
) {
    // Because the state is held by rememberSaveable, an open dialog stays open after the activity
    // is recreated, such as on rotation.
    val isExpanded = rememberSaveable { mutableStateOf(false) }
    // The dialog's title, icon and text colors read LocalContentColor.current, so they all derive
    // from onSurface. The body text uses the same color at 0.8 alpha.
    CompositionLocalProvider(
        LocalContentColor provides AppTheme.colors.onSurface
    ) {
        // Info dialog explaining what Sparks are used for
        if (isExpanded.value) AlertDialog(
            onDismissRequest = { isExpanded.value = false },
            confirmButton = {
                val onBuyClick = remember(isExpanded, openSparkPurchaseSheet) {
                    { isExpanded.value = false; openSparkPurchaseSheet("sparks") }
                }
                Button(
                    onClick = onBuyClick,
                    colors = ButtonDefaults.buttonColors(
                        containerColor = AppTheme.colors.primary,
                        contentColor = AppTheme.colors.onPrimary,
                    )
                ) {
                    // Only a count of exactly 0 shows "Buy Sparks". Any other value, such as 5 or
                    // a null count while the dialog is shown, shows "Buy More Sparks".
                    Text(
                        text = if (count == 0) "Buy Sparks" else "Buy More Sparks",
                    )
                }
            },
            dismissButton = {
                TextButton(
                    onClick = { isExpanded.value = false },
                    colors = ButtonDefaults.textButtonColors(
                        contentColor = AppTheme.colors.onPrimary,
                    )
                ) {
                    // Close resets the flag without calling the purchase callback, so it behaves
                    // the same as dismissing the dialog.
                    Text(text = "Close")
                }
            },
            icon = {
                Icon(
                    painter = painterResource(Res.drawable.ic_spark),
                    contentDescription = null
                )
            },
            title = {
                Text(text = "Spark")
            },
            text = {
                Column(
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Text(
                        text = "Spark is an in-app currency utilized for generating, remixing and upscaling a wallpaper.",
                        textAlign = TextAlign.Center,
                    )
                    // The padding comes after the width, so the line stays 50 dp wide while
                    // getting 10 dp of space above and below it.
                    HorizontalDivider(
                        modifier = Modifier
                            .width(50.dp)
                            .padding(vertical = 10.dp)
                    )
                    // These rate lines are fixed text and are not computed from count.
                    Text(
                        text = "1 Spark = 1 Remix",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.5.sp,
                        textAlign = TextAlign.Center,
                    )
                    Spacer(modifier = Modifier.height(10.dp))
                    // It uses the same styling as the line above, so the two rates line up as a
                    // pair.
                    Text(
                        text = "3 Spark = 1 Upscale",
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        letterSpacing = 0.5.sp,
                        textAlign = TextAlign.Center,
                    )
                }
            },
            containerColor = AppTheme.colors.surface,
            textContentColor = LocalContentColor.current.copy(alpha = 0.8f),
            titleContentColor = LocalContentColor.current,
            iconContentColor = LocalContentColor.current,
        )

        // A null count means the balance is still loading
        if (count == null) {
            // The spinner has no click handler, so the dialog cannot be opened from this
            // composable while the balance is loading.
            CircularProgressIndicator(
                modifier = Modifier.size(18.dp),
                color = AppTheme.colors.onPrimary,
                strokeWidth = 2.dp,
            )
        } else Box(
            modifier = Modifier
                .clip(RoundedCornerShape(20.dp))
                .border(0.5.dp, AppTheme.colors.onPrimary, RoundedCornerShape(20.dp))
                .clickable(onClick = { isExpanded.value = true })
                .then(modifier),
            contentAlignment = Alignment.Center,
        ) {
            // The 4 dp padding keeps the number and icon inset from the 0.5 dp rounded border.
            Row(
                modifier = Modifier.padding(4.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The template adds a leading space, so a count of 12 becomes " 12". Setting
                // lineHeight to Unspecified drops any line height inherited from the current text
                // style.
                AutoSizeText(" $count",
                    fontWeight = FontWeight.Medium,
                    style = LocalTextStyle.current.copy(lineHeight = TextUnit.Unspecified),
                )
                // The icon's tint matches the border color, and its content description gives the
                // chip an accessible label.
                Icon(
                    painter = painterResource(Res.drawable.ic_spark),
                    contentDescription = "Spark Coin",
                    modifier = Modifier.size(24.dp),
                    tint = AppTheme.colors.onPrimary,
                )
            }
        }
    }
}
