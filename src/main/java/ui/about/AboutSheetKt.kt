/*
 * Builds an "about" bottom sheet and the account-deletion confirmation dialog that can appear over
 * it. AboutSheet reads the link, share and email handlers from composition locals and passes them
 * down as arguments to the three list items. It also keeps two saveable boolean flags and passes
 * them down. The deletion flag is shared between the items and the AlertDialog: writing true shows
 * the dialog, and either dialog button clears it. The small top-level helpers only read or write a
 * MutableState, or start a link open in a coroutine, and getStoreUrl maps the platform to a store
 * address.
 */
package ui.about

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.asPaddingValues
import androidx.compose.foundation.layout.navigationBars
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.LocalContentColor
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import platform.LinkHandler
import platform.ShareHandler
import platform.EmailSender
import platform.LocalLinkHandler
import platform.LocalShareHandler
import platform.LocalEmailSender
import platform.PlatformType
import platform.SystemInfo
import app.model.AppInfo

// On iOS the flag picks the web store link instead of the App Store app link.
fun getStoreUrl(os: SystemInfo, isTinyAiVersion: Boolean = false): String {
    // The when is used as an expression with no else branch, so it must cover every PlatformType
    // value, and a new platform will not compile until it gets a branch here. ANDROID ignores the
    // flag, while IOS with the default false gives the itms-apps link.
    return when (os.type) {
        PlatformType.ANDROID -> "https://play.google.com/store/apps/details?id=com.example.app"
        PlatformType.IOS -> if (isTinyAiVersion) "https://apps.apple.com/us/app/example-app/id1234567890" else "itms-apps://itunes.apple.com/app/id1234567890"
    }
}

/**
 * The caller owns sheet visibility. This function only reports hiding through
 * onVisibleChange(false), which happens when the sheet is dismissed and after an account deletion
 * is confirmed.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutSheet(
    os: SystemInfo,
    isVisible: Boolean,
    onVisibleChange: (Boolean) -> Unit,
    showRestore: Boolean,
    onRestorePurchases: () -> Unit,
    isLoggedIn: Boolean,
    navigateToOssLicensesMenu: () -> Unit,
    confirmDeleteUserAccount: () -> Unit,
    onSignInClicked: () -> Unit,
    fitWallpaper: Boolean,
    toggleFitWallpaper: (Boolean) -> Unit,
    modifier: Modifier = Modifier,
    onSignOutClicked: () -> Unit,
    appInfo: AppInfo,
    content: @Composable () -> Unit
) {
    // The scope is tied to this composition, so coroutines started through it, such as link opens,
    // are cancelled when AboutSheet leaves the composition.
    val coroutineScope: CoroutineScope = rememberCoroutineScope()
    val linkHandler: LinkHandler = LocalLinkHandler.current
    val shareHandler: ShareHandler = LocalShareHandler.current
    val emailSender: EmailSender = LocalEmailSender.current
    // rememberSaveable keeps the flag across activity recreation, so a confirmation dialog that
    // was open comes back open, for example after rotation.
    val deleteConfirmState: MutableState<Boolean> = rememberSaveable { createCollapsedState() }
    // Starts false and is only read or written by AboutSheetItem.
    val advanceSettingsState: MutableState<Boolean> = rememberSaveable { createSelectionState() }
    // Confirmation dialog shown before the user account is deleted.
    if (isShown(deleteConfirmState)) {
        // The dialog's icon, title and text colors below read LocalContentColor.current, so
        // providing the theme content color here sets all three. The body text uses it at 0.8
        // alpha.
        CompositionLocalProvider(LocalContentColor provides AppTheme.colors.content) {
            // Back press and outside taps are turned off, so in practice only the Delete and
            // Dismiss buttons close the dialog.
            AlertDialog(
                onDismissRequest = { setShown(deleteConfirmState, false) },
                confirmButton = { DeleteAccountConfirmButton(deleteConfirmState, confirmDeleteUserAccount, onVisibleChange) },
                dismissButton = { DeleteAccountDismissButton(deleteConfirmState) },
                title = { Text(text = "Delete account") },
                text = { Text(text = "Are you sure you want to delete your account?") },
                containerColor = AppTheme.colors.cardBackground,
                iconContentColor = LocalContentColor.current,
                titleContentColor = LocalContentColor.current,
                textContentColor = LocalContentColor.current.copy(alpha = 0.8f),
                properties = DialogProperties(dismissOnBackPress = false, dismissOnClickOutside = false)
            )
        }
    }
    // The first lambda reports the sheet as hidden to the caller and does not touch the deletion
    // flag.
    BetterModalBottomSheet(
        { onVisibleChange(false) },
        modifier
    ) {
        // The bottom padding comes from the navigation bar insets, so the last item can scroll
        // clear of the system bar. The other three sides use a fixed 16dp, and items are spaced
        // 20dp apart.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().wrapContentHeight(),
            contentPadding = PaddingValues(
                start = 16.dp,
                top = 16.dp,
                end = 16.dp,
                bottom = WindowInsets.navigationBars.asPaddingValues().calculateBottomPadding()
            ),
            verticalArrangement = Arrangement.spacedBy(20.dp)
        ) {
            item {
                // This item gets the same deleteConfirmState the dialog above reads, so setting it
                // to true from inside the item is what shows the dialog.
                AboutSheetItem(
                    isLoggedIn,
                    onSignOutClicked,
                    onSignInClicked,
                    os,
                    content,
                    coroutineScope,
                    emailSender,
                    appInfo,
                    showRestore,
                    onRestorePurchases,
                    advanceSettingsState,
                    deleteConfirmState,
                    fitWallpaper,
                    toggleFitWallpaper,
                    linkHandler,
                    shareHandler
                )
            }
            item {
                LegalLinks(
                    coroutineScope,
                    linkHandler,
                    os,
                    onVisibleChange,
                    navigateToOssLicensesMenu
                )
            }
            item {
                FooterContent(coroutineScope, linkHandler, emailSender, appInfo)
            }
        }
    }
}

/**
 * Returns a new state that starts at false. createSelectionState builds exactly the same thing,
 * and the two differ only in name.
 */
fun createCollapsedState(): MutableState<Boolean> {
    return mutableStateOf(value = false)
}

fun createSelectionState(): MutableState<Boolean> {
    return mutableStateOf(value = false)
}

/**
 * Assigning the value triggers recomposition of any composable that read it, which is how the
 * dialog above appears or disappears.
 */
fun setShown(flag: MutableState<Boolean>, value: Boolean) {
    flag.value = value
}

fun isShown(flag: MutableState<Boolean>): Boolean {
    return flag.value
}

/**
 * Reads the same value as isShown. The two differ only in name.
 */
fun isSelected(flag: MutableState<Boolean>): Boolean {
    return flag.value
}

/**
 * Returns at once. The open runs later in the given scope and is dropped if that scope is
 * cancelled first.
 */
fun openLink(link: String, coroutineScope: CoroutineScope, linkHandler: LinkHandler) {
    coroutineScope.launch {
        linkHandler.open(link)
    }
}

/**
 * Does the same write as setShown under another name.
 */
fun setSelection(flag: MutableState<Boolean>, state: Boolean) {
    flag.value = state
}
