/*
 * Shows a status banner for one content generation, driven entirely by the GenerationState passed
 * in. RemixStatusNotification works out visibility from that state and takes its heading and body
 * from the title and message extension properties. It then picks the action: a spinner while in
 * progress, a View button that hands the result's id and type to the caller once completed, and
 * Close plus Retry on failure. A failure for running out of requests is not shown in the banner; a
 * keyed effect calls showOutOfSparksDialog instead. The banner never changes the state itself, so
 * every change must come back from the caller through the callbacks.
 */
package ui.about

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.RowScope
import app.generation.GenerationState
import app.generation.GenerationType
import app.generation.GenerationUtils
import app.generation.NoRequestsRemaining

/**
 * onRetry gets the failed state's type and resetState is wired straight to Close, so the banner
 * only changes or hides once the caller supplies a new generationState.
 */
@Composable
public fun RemixStatusNotification(
  generationState: GenerationState,
  onRetry: (GenerationType) -> Unit,
  resetState: () -> Unit,
  showOutOfSparksDialog: () -> Unit,
  modifier: Modifier = Modifier,
  navigateToPreviewScreen: (String, GenerationType) -> Unit
) {
  // Keyed on the state, so each new state value recomputes the flag, while for the same key the
  // saved value is kept across recreation of the screen.
  val failedState = rememberSaveable(generationState) {
    rememberFailedState(generationState)
  }
  // Keyed on the state, so the dialog is requested once per distinct Failed value rather than on
  // every recomposition; a state equal to the current key does not relaunch it.
  LaunchedEffect(generationState) {
    if (generationState is GenerationState.Failed) {
      if (generationState.error is NoRequestsRemaining) {
        showOutOfSparksDialog()
      }
    }
  }
  // Hidden while idle and when the out-of-sparks dialog handles the failure.
  val isVisible = generationState !is GenerationState.Idle &&
    (
      generationState !is GenerationState.Failed ||
        generationState.error !is NoRequestsRemaining
      )
  // Entering fades in from fully transparent while expanding from the bottom edge, and exit fades
  // out while shrinking towards it, so the banner grows and collapses along its lower edge.
  AnimatedVisibility(
    visible = isVisible,
    modifier = modifier.fillMaxWidth(),
    enter = fadeIn(initialAlpha = 0f) + expandVertically(expandFrom = Alignment.Bottom),
    exit = fadeOut(targetAlpha = 0f) + shrinkVertically(shrinkTowards = Alignment.Bottom)
  ) {
    // The Card's own container is transparent with square corners, and the surface colour is given
    // to the container modifier instead; content colour is still chosen for that surface.
    Card(
      modifier = Modifier.container(RoundedCornerShape(0.dp), AppTheme.colors.surface, 4.dp),
      shape = RoundedCornerShape(0.dp),
      colors = CardDefaults.cardColors(
        containerColor = Color.Transparent,
        contentColor = contentColorFor(AppTheme.colors.surface)
      )
    ) {
      // navigationBarsPadding is applied inside the 10dp padding, so the navigation bar inset is
      // added on top of it and the row's content stays clear of the system bar.
      Row(
        modifier = Modifier.fillMaxWidth().padding(all = 10.dp).navigationBarsPadding(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top
      ) {
        // This is the only weighted child, so it takes all the width left after the action column
        // is measured; with a single weight the 0.7 value does not change the split.
        Column(modifier = Modifier.weight(0.7f)) {
          Text(
            text = generationState.title,
            modifier = Modifier,
            color = AppTheme.colors.primary,
            fontSize = 14.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 22.sp
          )
          // The body uses onBackground at 60% alpha, a quieter line under the primary-coloured
          // title.
          Text(
            text = generationState.message,
            modifier = Modifier,
            color = AppTheme.colors.onBackground.copy(alpha = 0.6f),
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold,
            lineHeight = 20.sp
          )
        }
        Column {
          // True only when the state that keyed the remembered flag was a Failed. So Close appears
          // on the Failed card only and calls resetState.
          if (isFailed(failedState)) {
            IconButton(
              onClick = resetState,
              modifier = Modifier.align(Alignment.CenterHorizontally)
            ) {
              Icon(
                imageVector = Icons.Default.Close,
                contentDescription = Icons.Default.Close.name,
                modifier = Modifier.size(size = 20.dp).align(Alignment.CenterHorizontally),
                tint = AppTheme.colors.primary
              )
            }
          }
          // Progress shows a spinner. Completed offers the result for its id and type.
          // Every other state leaves this slot empty.
          when (generationState) {
            is GenerationState.Progress -> CircularProgressIndicator(
              modifier = Modifier.size(size = 20.dp),
              color = AppTheme.colors.primary,
              strokeWidth = 3.dp
            )
            is GenerationState.Completed -> AppButton(
              onClick = {
                navigateToPreviewScreen.invoke(
                  generationState.id,
                  generationState.type
                )
              },
              containerColor = AppTheme.colors.surface,
              contentColor = AppTheme.colors.onSurface
            ) {
              Icon(imageVector = Icons.Default.PlayArrow, contentDescription = "View")
            }
            else -> { }
          }
        }
      }
      // The Retry row sits below the main row, inside the card, and only for failures other than
      // running out of requests; it passes the failed type so the caller can restart the same kind
      // of generation.
      if (generationState is GenerationState.Failed) {
        if (generationState.error !is NoRequestsRemaining) {
          Row(
            modifier = Modifier.fillMaxWidth().padding(vertical = 5.dp),
            horizontalArrangement = Arrangement.Center
          ) {
            AppButton(
              onClick = { onRetry.invoke(generationState.type) },
              containerColor = AppTheme.colors.surface,
              contentColor = AppTheme.colors.onSurface
            ) {
              Icon(imageVector = Icons.Default.Refresh, contentDescription = "Retry")
            }
          }
        }
      }
    }
  }
}

/**
 * Captures whether the given state is a Failed at the moment it is remembered. Later changes
 * arrive as a new key, not as writes to this value.
 */
private fun rememberFailedState(generationState: GenerationState): MutableState<Boolean> =
  mutableStateOf(value = generationState is GenerationState.Failed)

/**
 * Reading value during composition subscribes the caller, so a write to the flag would trigger
 * recomposition.
 */
private fun isFailed(state: MutableState<Boolean>): Boolean =
  state.value

/** The banner's heading for each state, named after the generation type. */
internal val GenerationState.title: String
  get() = when (this) {
    // For example, a Progress state yields its progress text followed by three dots, and Completed
    // yields the type name followed by " ready".
    GenerationState.Idle -> ""
    is GenerationState.Progress -> "${GenerationUtils.progressText(type)}..."
    is GenerationState.Completed -> "${GenerationUtils.typeName(type)} ready"
    is GenerationState.Failed -> "${GenerationUtils.typeName(type)} failed"
  }

internal val GenerationState.message: String
  get() = when (this) {
    // Progress and Completed use fixed hints. A Failed shows its own message and falls back to the
    // retry prompt when that message is null.
    GenerationState.Idle -> ""
    is GenerationState.Progress -> "This can take a minute."
    is GenerationState.Completed -> "Tap View to open it."
    is GenerationState.Failed -> message ?: "Something went wrong. Tap Retry to try again."
  }

/** A small button in the given colours. */
@Composable
internal fun AppButton(
  onClick: () -> Unit,
  containerColor: Color,
  contentColor: Color,
  content: @Composable RowScope.() -> Unit
) = Button(onClick = onClick, colors = ButtonDefaults.buttonColors(containerColor, contentColor), content = content)
