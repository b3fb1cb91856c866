/*
 * Lays out a row of three tappable legal and social links. Two of them always open a fixed address
 * through openLink. The third depends on the platform type for both its label and what a tap does,
 * and it calls the caller's sheet callback before acting. The label and the action switch over the
 * same enum in two separate places, so the two must be kept in step.
 */
package ui.about

import platform.LinkHandler
import platform.PlatformType
import platform.SystemInfo
import kotlinx.coroutines.CoroutineScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.clickable
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text

/**
 * These are the row's three links. Every one either opens through openLink with coroutineScope and
 * linkHandler or hands off to the caller's callbacks.
 */
@Composable
fun LazyItemScope.LegalLinks(
    coroutineScope: CoroutineScope,
    linkHandler: LinkHandler,
    systemInfo: SystemInfo,
    dismissSheetState: (Boolean) -> Unit,
    openLicensesPage: () -> Unit,
) {
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // clickable is placed before padding, so the 6.dp padding is part of the touch area.
        Text(
            text = "Privacy Policy",
            modifier = Modifier
                .clickable {
                    openPrivacyPolicy(coroutineScope, linkHandler)
                }
                .padding(6.dp),
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.titleSmall
        )

        // Despite the icon button, its content is a plain text label.
        IconButton(
            onClick = {
                openTwitter(coroutineScope, linkHandler)
            }
        ) {
            Text("Twitter")
        }

        // This when is used as a value, so every PlatformType needs a label here; keep the
        // branches in onTermsClick matching it.
        Text(
            text = when (systemInfo.type) {
                PlatformType.ANDROID -> "OS License"
                PlatformType.IOS -> "Terms of Service"
            },
            modifier = Modifier
                .clickable {
                    onTermsClick(
                        dismissSheetState,
                        systemInfo,
                        openLicensesPage,
                        coroutineScope,
                        linkHandler
                    )
                }
                .padding(6.dp),
            textDecoration = TextDecoration.Underline,
            style = MaterialTheme.typography.titleSmall
        )
    }
}

/**
 * This only hands the link to openLink in coroutineScope. The click handler does not wait for it.
 */
private fun openPrivacyPolicy(
    coroutineScope: CoroutineScope,
    linkHandler: LinkHandler
) {
    openLink(
        "https://dub.sh/sample-policy",
        coroutineScope,
        linkHandler
    )
}

/**
 * Hands a fixed profile address to openLink, with the row's scope and handler.
 */
private fun openTwitter(
    coroutineScope: CoroutineScope,
    linkHandler: LinkHandler
) {
    openLink(
        "https://www.twitter.com/sample_team",
        coroutineScope,
        linkHandler
    )
}

// Android shows the open source licenses, iOS opens the terms of service.
private fun onTermsClick(
    dismissSheetState: (Boolean) -> Unit,
    systemInfo: SystemInfo,
    openLicensesPage: () -> Unit,
    coroutineScope: CoroutineScope,
    linkHandler: LinkHandler
) {
    // The callback receives false before the platform branch, so it runs on both Android and iOS,
    // ahead of opening the licenses page or the link.
    dismissSheetState(false)
    when (systemInfo.type) {
        // On Android no link is opened, and navigation is left entirely to the caller's
        // openLicensesPage.
        PlatformType.ANDROID -> openLicensesPage()
        PlatformType.IOS -> {
            openLink(
                "https://dub.sh/sample-tos",
                coroutineScope,
                linkHandler
            )
        }
    }
}
