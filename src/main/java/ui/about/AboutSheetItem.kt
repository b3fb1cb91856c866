/*
 * Renders the account and app section of an about sheet as one column of rows. Each row is wired
 * to a callback or platform handler passed in by the caller. Which rows appear depends on
 * isLoggedIn, showRestore and the platform type, and the column animates its height as rows appear
 * or vanish. The caller owns the advanced-settings and delete-confirmation flags as MutableState.
 * This code flips the first and only ever sets the second to true, so the caller must act on it
 * and clear it. Feedback goes through sendFeedback, which launches on the caller's scope.
 */
package ui.about

import platform.LinkHandler
import platform.ShareHandler
import platform.EmailSender
import platform.PlatformType
import platform.SystemInfo
import app.model.AppInfo
import logging.Logger
import androidx.compose.animation.animateContentSize
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.automirrored.filled.Logout
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Email
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Share
import androidx.compose.material.icons.filled.Star
import androidx.compose.material.icons.filled.SubdirectoryArrowRight
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import com.google.firebase.auth.FirebaseAuth
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Stateless apart from the two MutableState parameters. Every action is delegated to the callbacks
 * or handlers, so the caller decides what logging in, restoring or deleting actually does.
 */
@Composable
internal fun AboutSheetItem(
    isLoggedIn: Boolean,
    onLogOutClick: () -> Unit,
    onLogInClick: () -> Unit,
    systemInfo: SystemInfo,
    androidContent: @Composable () -> Unit,
    coroutineScope: CoroutineScope,
    emailSender: EmailSender,
    appInfo: AppInfo,
    showRestore: Boolean,
    onRestoreClick: () -> Unit,
    advanceSettingsState: MutableState<Boolean>,
    deleteConfirmState: MutableState<Boolean>,
    fitWallpaper: Boolean,
    toggleFitWallpaper: (Boolean) -> Unit,
    linkHandler: LinkHandler,
    shareHandler: ShareHandler
) = Column(
    modifier = Modifier.Companion
        .fillMaxWidth()
        .animateContentSize(animationSpec = tween())
) {
    // Exactly one of the log-out or log-in rows is shown. In each, both the whole row and its icon
    // button call the same callback, so a tap anywhere on the row triggers it.
    if (isLoggedIn) {
        Row(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .clickable(onClick = onLogOutClick),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "Log Out",
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.titleSmall
            )
            // The icon button repeats the row's handler and carries the content description, so
            // the action also has a labelled icon target.
            IconButton(onClick = onLogOutClick) {
                Icon(Icons.AutoMirrored.Filled.Logout, contentDescription = "Log Out")
            }
        }
    } else {
        Row(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .clickable(onClick = onLogInClick),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                "Log In",
                color = AppTheme.colors.primary,
                style = MaterialTheme.typography.titleSmall
            )
            IconButton(onClick = onLogInClick) {
                Icon(Icons.AutoMirrored.Filled.Login, contentDescription = "Log In")
            }
        }
    }
    // The wallpaper switch and the caller's androidContent slot are composed only when the
    // platform type is ANDROID. On every other platform neither appears.
    if (systemInfo.type == PlatformType.ANDROID) {
        Row(
            modifier = Modifier.Companion.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Fit Wallpaper to Screen", style = MaterialTheme.typography.titleSmall)
            // The switch is themed with the app's own colors
            MaterialTheme(
                colorScheme = darkColorScheme(
                    primary = AppTheme.colors.primary,
                    onPrimary = AppTheme.colors.onPrimary,
                    surfaceVariant = AppTheme.colors.surfaceVariant,
                    outline = AppTheme.colors.outline
                )
            ) {
                // The switch keeps no state of its own. It shows fitWallpaper and passes each new
                // value to toggleFitWallpaper, so it only moves if the caller changes fitWallpaper.
                Switch(checked = fitWallpaper, onCheckedChange = toggleFitWallpaper)
            }
        }
        // Placed after the switch row and inside the Android branch, so the injected content is
        // never invoked on other platforms.
        androidContent()
    }
    Row(
        modifier = Modifier.Companion.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Leave a review / Share with Friends", style = MaterialTheme.typography.titleSmall)
        Row {
            // Opens the store address from getStoreUrl through openLink, passing the coroutine
            // scope and link handler along.
            IconButton(onClick = {
                openLink(getStoreUrl(systemInfo), coroutineScope, linkHandler)
            }) {
                Icon(Icons.Filled.Star, contentDescription = "Leave a review")
            }
            // The share text is rebuilt on each tap. trimIndent drops the blank first and last
            // lines and the shared leading indentation, so the message starts at "Hey" with one
            // empty line before the download line.
            IconButton(onClick = {
                shareHandler.share(
                    """
                                            Hey, check out ExampleAI, it's an amazing app for viewing, creating or remixing your favourite wallpapers.

                                            Download Now - ${getStoreUrl(systemInfo, true)}
                                        """.trimIndent()
                )
            }) {
                Icon(Icons.Filled.Share, contentDescription = "Share with Friends")
            }
        }
    }
    // As with the login rows, the row and its icon both call sendFeedback. Each tap launches a
    // separate coroutine, so repeated taps give repeated send attempts.
    Row(
        modifier = Modifier.Companion
            .fillMaxWidth()
            .clickable(onClick = {
                sendFeedback(coroutineScope, emailSender, appInfo, systemInfo)
            }),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text("Send Feedback", style = MaterialTheme.typography.titleSmall)
        Row {
            IconButton(onClick = {
                sendFeedback(coroutineScope, emailSender, appInfo, systemInfo)
            }) {
                Icon(Icons.Filled.Email, contentDescription = "Send Feedback")
            }
        }
    }
    // Needs both flags. A signed-out user never sees the restore row even when showRestore is
    // true.
    if (isLoggedIn && showRestore) {
        Row(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .clickable(onClick = onRestoreClick),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Restore Purchase", style = MaterialTheme.typography.titleSmall)
            Row {
                IconButton(onClick = onRestoreClick) {
                    Icon(Icons.Filled.Refresh, contentDescription = "Restore Purchase")
                }
            }
        }
    }
    // Advanced settings, and the delete-account area beneath it, are only offered to a logged-in
    // user.
    if (isLoggedIn) {
        // The row and the icon toggle the same caller-owned state. Because
        // advanceSettingsState.value is read here during composition, each flip recomposes this
        // item and shows or hides the section below.
        Row(
            modifier = Modifier.Companion
                .fillMaxWidth()
                .clickable(onClick = {
                    advanceSettingsState.value = !advanceSettingsState.value
                }),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text("Advance Settings", style = MaterialTheme.typography.titleSmall)
            IconButton(onClick = {
                advanceSettingsState.value = !advanceSettingsState.value
            }) {
                // The arrow points up while expanded and down while collapsed, matching the value
                // just toggled.
                Icon(
                    if (advanceSettingsState.value) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = "Advance Settings"
                )
            }
        }
        // This block is added or removed as the state changes, and the parent's animateContentSize
        // animates the resulting height change.
        if (advanceSettingsState.value) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Icon(
                    Icons.Default.SubdirectoryArrowRight,
                    contentDescription = "SubDirectoryArrowRight",
                    modifier = Modifier.Companion.size(18.dp)
                )
                Text("Delete My Account", style = MaterialTheme.typography.titleMedium)
            }
            Spacer(modifier = Modifier.Companion.height(10.dp))
            // Tapping the warning card deletes nothing; it only sets deleteConfirmState to true
            // for the caller to act on. A second tap while it is already true changes nothing.
            // clip comes before background and clickable so the fill and the ripple both stay
            // inside the rounded shape.
            Row(
                modifier = Modifier.Companion
                    .fillMaxWidth()
                    .clip(MaterialTheme.shapes.medium)
                    .background(MaterialTheme.colorScheme.errorContainer)
                    .clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = ripple(color = MaterialTheme.colorScheme.onErrorContainer),
                        onClick = { deleteConfirmState.value = true }
                    ),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The weights split the row's width 4:1 between the text and the icon. For
                // example, a 300 dp row gives 240 dp to the warning text and 60 dp to the icon
                // slot.
                Column(
                    modifier = Modifier.Companion
                        .weight(0.8f)
                        .padding(10.dp),
                    verticalArrangement = Arrangement.spacedBy(4.dp)
                ) {
                    Text(
                        "Warning: Deleting your account will result in the permanent removal of all your saved preferences, favorites and purchase history from our servers. This action cannot be undone.",
                        color = MaterialTheme.colorScheme.onErrorContainer,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                Icon(
                    Icons.Filled.Delete,
                    contentDescription = "Delete Account",
                    modifier = Modifier.Companion
                        .weight(0.2f)
                        .size(24.dp),
                    tint = MaterialTheme.colorScheme.onErrorContainer
                )
            }
        }
    }
}

// Sends a feedback e-mail with the app version, platform and user id; failures are only logged.
private fun sendFeedback(
    coroutineScope: CoroutineScope,
    emailSender: EmailSender,
    appInfo: AppInfo,
    systemInfo: SystemInfo
) {
    // sendFeedback is not a suspend function and returns as soon as the coroutine is launched,
    // which lets click handlers call it directly. The mail body is built inside the coroutine. The
    // user id is read from FirebaseAuth when the coroutine runs and becomes "Anonymous" if there
    // is no current user. Version name, version code and the platform enum's name fill the first
    // paragraph.
    coroutineScope.launch {
        // send is handled as a Result. Only the failure path has a handler; on success this code
        // does nothing further.
        emailSender.send(
            subject = "Feedback for PaletteAI",
            body = """
                                            Hi Example Studio Team,

                                            I am using PaletteAI v${appInfo.versionName} (${appInfo.versionCode}) on my ${systemInfo.type.name} device and I would like to share the following feedback:

                                            [Your feedback here]

                                            Thanks for your time and attention.

                                            Regards,
                                            [Your Name]
                                            My User Id: ${FirebaseAuth.getInstance().currentUser?.uid ?: "Anonymous"}
                                        """.trimIndent()
        ).onFailure { error ->
            Logger.e(error) { "Failed to send email" }
        }
    }
}
