package app.preview

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.model.WallpaperDomain
import app.model.WallpaperType
import app.resources.icons.Res
import app.resources.icons.ic_original_image
import org.jetbrains.compose.resources.painterResource
import ui.about.AppTheme
import ui.about.AutoSizeText

/**
 * Label for the view-original button. What it shows depends only on domain.type.
 */
@Composable
fun RemixSourceButtonContent(domain: WallpaperDomain) {
    // A UserGeneratedRemix shows only the 20 original icon, tinted with the icon colour. Every
    // other type shows the "View Original" text and a 5 gap before the same icon.
    if (domain.type == WallpaperType.UserGeneratedRemix) {
        Icon(painterResource(Res.drawable.ic_original_image), null, Modifier.size(20.dp), AppTheme.colors.icon)
    } else {
        AutoSizeText("View Original")
        Spacer(Modifier.width(5.dp))
        Icon(painterResource(Res.drawable.ic_original_image), null, Modifier.size(20.dp), AppTheme.colors.icon)
    }
}
