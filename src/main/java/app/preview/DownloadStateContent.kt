/*
 * Chooses what a download button shows inside its row from two inputs: the LoadState passed on
 * each call and the LockState fixed at construction. The lock state is consulted only while
 * loadState is None, where it decides the small marker after the "Download" label. Loading,
 * Success and Error ignore it entirely.
 */
package app.preview

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.contentColorFor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.unit.dp
import app.generation.LoadState
import app.generation.LockState
import org.jetbrains.compose.resources.painterResource
import app.resources.icons.Res
import app.resources.icons.ic_check
import app.resources.icons.ic_lock
import ui.about.AutoSizeText
import ui.about.AppTheme

class DownloadStateContent(private val lockState: LockState) {

    @Composable
    fun RowScope.drawContent(loadState: LoadState) {
        when (loadState) {
            LoadState.None -> {
                AutoSizeText("Download")
                // Unlocked adds nothing after the label, Locked adds a 16 dp lock icon, an Error
                // adds a warning sign, and every other lock state adds a 16 dp spinner. Each
                // marker is set 5 dp off the label by a Spacer.
                when (lockState) {
                    LockState.Unlocked -> {
                    }

                    LockState.Locked -> {
                        Spacer(modifier = Modifier.width(5.dp))
                        val size = 16.dp
                        Icon(
                            painter = painterResource(Res.drawable.ic_lock),
                            contentDescription = "Locked",
                            modifier = Modifier.size(size)
                        )
                    }

                    is LockState.Error -> {
                        Spacer(modifier = Modifier.width(5.dp))
                        Text(text = "⚠️")
                    }

                    else -> {
                        Spacer(modifier = Modifier.width(5.dp))
                        CircularProgressIndicator(modifier = Modifier.size(16.dp), color = AppTheme.colors.primary, strokeWidth = 2.dp)
                    }
                }
            }

            LoadState.Loading -> {
                // While loading, the label is replaced by a bare 20 dp spinner, 4 dp larger than
                // the one shown for pending lock states.
                CircularProgressIndicator(modifier = Modifier.size(20.dp), color = AppTheme.colors.primary, strokeWidth = 2.dp)
            }

            LoadState.Success -> {
                Text(text = "Downloaded")
                val modifier = Modifier.padding(start = 5.dp)
                val imagePainter = painterResource(Res.drawable.ic_check)
                // The check is tinted with the colour Material pairs with content drawn on the
                // theme's primary colour. Its 5 dp start padding plays the role the Spacer plays
                // in the None branch.
                Image(
                    painter = imagePainter,
                    contentDescription = "Done",
                    modifier = modifier,
                    colorFilter = ColorFilter.tint(contentColorFor(AppTheme.colors.primary))
                )
            }

            is LoadState.Error -> {
                Text(text = "Failed ⚠️")
            }
        }
    }
}
