/*
 * Shows a modal bottom sheet asking the user to sign in with Google, driven by a visibility flag
 * and a sign-in state that the caller owns. The sheet hides itself through setVisibility, starts
 * sign-in through onSignInClicked and clears the state through resetState. A LaunchedEffect keyed
 * on the state closes the sheet shortly after success. The button's inner content comes from
 * ComposableSingletons.signInContent. Under the button, tapping either underlined phrase opens an
 * external web page.
 */
package auth.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.text.ClickableText
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import app.generation.LoadState
import androidx.compose.material3.Text
import fonts.appFontFamily
import ui.about.ElevatedStateButton
import ui.about.BetterModalBottomSheet

/**
 * Built once at file level because it depends on nothing in composition. Each underlined phrase
 * carries a string annotation whose tag and value are equal, so the click handler can find it by
 * character offset.
 */
private val termsText =
    buildAnnotatedString {
        append("By signing in, you agree to our ")

        withStyle(
            style =
                SpanStyle(
                    textDecoration = TextDecoration.Underline,
                ),
        ) {
            pushStringAnnotation("terms", "terms")
            append("terms and conditions")
        }

        // The newline puts the second phrase on its own line, which the TextAlign.Center style
        // below then centres.
        append("\n")

        withStyle(
            style =
                SpanStyle(
                    textDecoration = TextDecoration.Underline,
                ),
        ) {
            pushStringAnnotation("why_log_in", "why_log_in")
            append("Why should I log in?")
        }
    }

@Suppress("ktlint:standard:function-naming")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GoogleSignInBottomSheet(
    isVisible: Boolean,
    setVisibility: (Boolean) -> Unit,
    signInState: LoadState,
    onSignInClicked: () -> Unit,
    modifier: Modifier = Modifier,
    resetState: () -> Unit,
) {
    // Close the sheet when loading is complete and successful
    LaunchedEffect(signInState) {
        // Only Success acts. Because the effect is keyed on the state, any new state cancels a
        // pending delay before the sheet is hidden.
        if (signInState is LoadState.Success) {
            // The 800 ms pause keeps the success label and check icon on screen briefly before the
            // sheet closes.
            delay(800)
            hideSheet(setVisibility)
            // Resetting after hiding returns the button to its idle content for the next time the
            // sheet is shown.
            resetState()
        }
    }

    // When the sheet is not visible nothing below is composed, but the LaunchedEffect above still
    // runs either way.
    if (isVisible) {
        // The context is read during composition because the click callback needs it for
        // startActivity, and composition locals cannot be read inside callbacks.
        val context = LocalContext.current

        BetterModalBottomSheet(
            onDismissRequest = {
                hideSheet(setVisibility)
            },
            containerColor = ui.about.AppTheme.colors.surface,
        ) {
            Column(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .navigationBarsPadding()
                        .wrapContentHeight()
                        .padding(
                            start = 24.dp,
                            top = 12.dp,
                            end = 24.dp,
                            bottom = 12.dp,
                        ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Column(
                    verticalArrangement = Arrangement.spacedBy(4.dp),
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    Text(
                        text = "Please Sign in to",
                        style = MaterialTheme.typography.headlineSmall.copy(letterSpacing = 1.sp),
                    )

                    Text(
                        text = "Sync your favourites and purchases across devices",
                        style = MaterialTheme.typography.bodyMedium,
                    )
                }

                Spacer(modifier = Modifier.height(24.dp))

                // Google Sign-In button
                ElevatedStateButton(
                    onClick = {
                        if (signInState is LoadState.None || signInState is LoadState.Error) {
                            // Taps during Loading or after Success are ignored, so repeated taps
                            // cannot start a second sign-in.
                            onSignInClicked()
                        }
                    },
                    state = signInState,
                    modifier =
                        Modifier
                            .align(Alignment.CenterHorizontally),
                    containerColor = ui.about.AppTheme.colors.primary,
                    contentColor = ui.about.AppTheme.colors.onPrimary,
                    content = ComposableSingletons.signInContent,
                )

                Spacer(modifier = Modifier.height(20.dp))

                // Terms and conditions text
                ClickableText(
                    text = termsText,
                    style =
                        TextStyle(
                            color = ui.about.AppTheme.colors.onSurface,
                            fontFamily = appFontFamily,
                            textAlign = TextAlign.Center,
                            lineHeight = 24.sp,
                        ),
                    onClick = { offset ->
                        termsText.getStringAnnotations(offset, offset).forEach {
                            // Checks for termsText annotation
                            if (it.tag == "terms" || it.tag == "why_log_in") {
                                // Both tags open the same address. An offset outside any annotated
                                // range returns an empty list, so a tap there does nothing.
                                val intent = Intent(Intent.ACTION_VIEW)
                                intent.data = Uri.parse("https://links.example/terms")
                                context.startActivity(intent)
                            }
                        }
                    },
                )
            }
        }
    }
}

/**
 * This only sets the flag to false. The sheet leaves the screen once the caller passes that value
 * back through isVisible.
 */
private fun hideSheet(setVisibility: (Boolean) -> Unit) {
    setVisibility(false)
}
