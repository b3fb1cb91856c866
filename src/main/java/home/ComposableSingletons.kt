/*
 * Holds Compose content lambdas as values of one object, so each lambda is created once and reused
 * rather than rebuilt by callers. They cover two button labels, a voting icon, title and
 * description, three auto-sized text labels and a scroll-to-top icon. The two label lambdas run in
 * RowScope, so they can only be passed where a row-scoped slot is expected.
 */
package home

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material.icons.Icons
import androidx.compose.runtime.Composable
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.material3.LocalContentColor
import androidx.compose.material.icons.filled.HowToVote
import androidx.compose.material.icons.filled.KeyboardArrowUp
import ui.about.AppTheme
import ui.about.AutoSizeText

/** Composable lambdas shared by the home screen. */
object ComposableSingletons {
  /** Content of the dismiss OutlinedButton. */
  val `lambda-2`: @Composable RowScope.() -> Unit = {
    Text(text = "Dismiss")
  }

  /** Content of the upgrade Button. */
  val `lambda-1`: @Composable RowScope.() -> Unit = {
    Text(text = "Upgrade")
  }
  /**
   * The null contentDescription marks this icon as decorative, so accessibility services skip it.
   */
  val `lambda-3`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.HowToVote,
      contentDescription = null,
    )
  }
  val `lambda-4`: @Composable () -> Unit = {
    Text(text = "Vote for your next wallpaper")
  }
  /**
   * The second text takes the surrounding content colour at half alpha and a 12 sp size, so it
   * follows whatever colour the host supplies.
   */
  val `lambda-5`: @Composable () -> Unit = {
    Column(
      verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
      Text(
        text = "Vote up to 3 series & most voted series will be a priority for our team. ",
      )
      Text(
        text = "This feature is only limited to Prime members at the moment!",
        color = LocalContentColor.current.copy(alpha = 0.5f),
        fontSize = 12.sp,
      )
    }
  }
  /**
   * These three labels use the same strings that NavItem.name returns for each case.
   */
  val `lambda-6`: @Composable () -> Unit = {
    AutoSizeText(
      text = "Home",
    )
  }
  val `lambda-7`: @Composable () -> Unit = {
    AutoSizeText(
      text = "Search",
    )
  }
  val `lambda-8`: @Composable () -> Unit = {
    AutoSizeText(
      text = "Favourites",
    )
  }
  /**
   * The tint comes from AppTheme's onSecondary colour instead of the inherited content colour, and
   * the description is announced by screen readers.
   */
  val `lambda-9`: @Composable () -> Unit = {
    Icon(
      imageVector = Icons.Default.KeyboardArrowUp,
      contentDescription = "ScrollToTop",
      tint = AppTheme.colorScheme.onSecondary,
    )
  }
}
