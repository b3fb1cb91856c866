/*
 * Stores ready-made composable lambdas that fill the about sheet's slots: the confirm and cancel
 * labels, the account deletion dialog's title and warning, several icons, and a centered contact
 * prompt. Each is a val on an object, so it is created once and the same lambda is passed wherever
 * it is used. The lambdas typed RowScope.() -> Unit fit row-based slots such as button content.
 * The others fit plain composable slots such as a dialog title, text or icon.
 */
package ui.about

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.Login
import androidx.compose.material.icons.automirrored.outlined.Logout
import androidx.compose.material.icons.outlined.Feedback
import androidx.compose.material.icons.outlined.RateReview
import androidx.compose.material.icons.outlined.Restore
import androidx.compose.material.icons.outlined.Share
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import app.resources.icons.Res
import app.resources.icons.x_icon
import org.jetbrains.compose.resources.painterResource

// Content slots for the buttons, dialog and icons of the about sheet.
internal object AboutSheetComposables {

    /**
     * The RowScope receiver matches the content slot of Material3 buttons, so this can be passed
     * directly as a button's content.
     */
    internal val yesDeleteButton: @Composable RowScope.() -> Unit = {
        Text(text = "Yes, Delete")
    }

    internal val noCancelButton: @Composable RowScope.() -> Unit = {
        Text(text = "No, Cancel")
    }

    internal val accountDeletionTitle: @Composable () -> Unit = {
        Text(
            text = "Account Deletion Request",
            fontWeight = FontWeight.Medium
        )
    }

    /**
     * The two newline characters in the middle of the joined string put a blank line between the
     * two paragraphs of the warning.
     */
    internal val accountDeletionWarning: @Composable () -> Unit = {
        Text(
            text = "Are you absolutely sure you want to delete your account? " +
                    "This action will permanently erase all your saved preferences, favorites " +
                    "and purchase history.\n\n" +
                    "Once deleted, this information cannot be recovered. " +
                    "Please confirm if you wish to proceed with account deletion"
        )
    }

    /**
     * Tinted with the error color of MaterialTheme's color scheme, so the color changes with
     * whatever scheme the theme provides.
     */
    internal val logOutTextButton: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Logout,
            contentDescription = "Log Out",
            modifier = Modifier.size(24.dp),
            tint = MaterialTheme.colorScheme.error
        )
    }

    /**
     * Unlike logOutTextButton, the tint here comes from AppTheme.colors.accent rather than from
     * MaterialTheme.
     */
    internal val logOutTintedLabel: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.AutoMirrored.Outlined.Login,
            contentDescription = "Log Out",
            modifier = Modifier.size(24.dp),
            tint = AppTheme.colors.accent
        )
    }

    /**
     * No tint is given here or on the next three icons, so Icon falls back to the
     * LocalContentColor of the slot it is placed in.
     */
    internal val reviewLabel: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.RateReview,
            contentDescription = "Review",
            modifier = Modifier.size(24.dp)
        )
    }


    internal val shareLabel: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Share,
            contentDescription = "Share",
            modifier = Modifier.size(24.dp)
        )
    }

    internal val feedbackLabel: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Feedback,
            contentDescription = "Feedback",
            modifier = Modifier.size(24.dp)
        )
    }

    internal val restoreIcon: @Composable () -> Unit = {
        Icon(
            imageVector = Icons.Outlined.Restore,
            contentDescription = "Restore",
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Draws a drawable resource through painterResource instead of a built-in vector, at the same
     * 24 dp size as the other icons.
     */
    internal val twitterLink: @Composable () -> Unit = {
        Icon(
            painter = painterResource(Res.drawable.x_icon),
            contentDescription = "Our Twitter/X",
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * The accent color is copied with alpha 0.8, so the prompt shows at 80% opacity, while
     * labelMedium sets its text size and weight.
     */
    internal val connectText: @Composable RowScope.() -> Unit = {
        Text(
            "Want to build your own stunning app?\n" +
                    "Tap here to connect with us.",
            color = AppTheme.colors.accent.copy(alpha = 0.8f),
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelMedium
        )
    }
}
