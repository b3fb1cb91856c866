/*
 * Before each test, registers ComponentActivity with the shadow package manager so the compose
 * rule can launch it; an existing entry is left as it is. Tests list this rule at order 0, ahead
 * of the compose rule.
 */
package welridex.ai

import android.content.ComponentName
import androidx.activity.ComponentActivity
import androidx.test.core.app.ApplicationProvider
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf

/** createComposeRule() hosts its content in ComponentActivity, which no merged manifest declares here. */
class RegisterActivityRule : ExternalResource() {
    override fun before() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        shadowOf(context.packageManager).addActivityIfNotPresent(ComponentName(context, ComponentActivity::class.java))
    }
}
