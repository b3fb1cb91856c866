/*
 * Checks that resources resolve from both the app and a library. It compares the app's label with
 * its own string and composes a Material 3 bottom sheet.
 */
package welridex.ai

import android.app.Application
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.ui.test.junit4.createComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The app's R and the libraries' resources (aapt-made) are what Robolectric loads. */
@RunWith(RobolectricTestRunner::class)
class ResourceSetupTest {
    @get:Rule(order = 0) val host = RegisterActivityRule()
    @get:Rule(order = 1) val compose = createComposeRule()

    @OptIn(ExperimentalMaterial3Api::class)
    @Test
    fun appAndLibraryResourcesResolve() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        // The manifest label, resolved through the package manager, must equal the app_name
        // string.
        assertEquals(context.getString(R.string.app_name), context.applicationInfo.loadLabel(context.packageManager))
        // ModalBottomSheet reads its pane title from material3's own strings.
        compose.setContent { ModalBottomSheet(onDismissRequest = {}) { Text("sheet") } }
        // The text exists only if the sheet composed with the library's strings in reach.
        compose.onNodeWithText("sheet").assertExists()
    }
}
