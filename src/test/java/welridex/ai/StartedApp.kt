/*
 * Starts the whole app for job tests. Field initializers run in order, so the backend is up, its
 * URL is published and process-wide caches are reset before the compose rule launches
 * MainActivity. The helpers read every window's semantics tree and wait in real time while
 * advancing the main looper. The After method clears state that would otherwise carry over to the
 * next test.
 */
package welridex.ai

import androidx.core.content.FileProvider
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import androidx.datastore.preferences.core.edit
import app.di.getSettingsStore
import backend.BackendStub
import coil3.SingletonImageLoader
import coil3.annotation.DelicateCoilApi
import com.google.firebase.auth.FirebaseAuth
import dev.gitlive.firebase.Firebase
import dev.gitlive.firebase.firestore.firestore
import kotlinx.coroutines.runBlocking
import android.os.Looper
import java.time.Duration
import org.junit.After
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import wallpaper.WallpaperSetterTest
import welridex.ai.features.main.MainActivity

/**
 * The program as it starts: the backend stand-in runs, the app's base URL points at it, and MainActivity is launched.
 * Job tests extend this and drive the screen through [compose].
 */
@Config(shadows = [WallpaperSetterTest.FlagsShadow::class])
abstract class StartedApp {
    /**
     * Set before the rule below launches MainActivity.
     */
    protected val backend = BackendStub().start().also { System.setProperty("welridex.backend", it.url) }

    // A test run before may have left Coil's default loader in place (the app sets its own as it starts) and
    // FileProvider roots in its own data directory.
    @OptIn(DelicateCoilApi::class)
    private val statics = SingletonImageLoader.reset().also { clearFileProviderRoots() }

    /**
     * Declared after backend and statics, so their initializers have already run when the activity
     * launches.
     */
    @get:Rule val compose = createAndroidComposeRule<MainActivity>()

    /** Every text and image description on the screen, depth first. */
    protected fun texts(node: SemanticsNode = compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()): List<String> =
        node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            node.config.getOrNull(SemanticsProperties.ContentDescription).orEmpty() + node.children.flatMap { texts(it) }

    /** The texts of every window (the activity, dialogs, sheets, popups). */
    protected fun allTexts() = compose.onAllNodes(isRoot(), true).fetchSemanticsNodes().flatMap { texts(it) }

    /**
     * On failure, the message lists the wanted texts and every text on screen.
     */
    protected fun waitForTexts(vararg wanted: String, seconds: Int = 20) =
        waitFor(seconds, { "${wanted.toList()} not in ${allTexts()}" }) { allTexts().containsAll(wanted.toList()) }

    /** Waits up to [seconds] of real time: the app's background work runs on real threads, the compose clock is virtual. */
    protected fun waitFor(seconds: Int = 20, message: () -> String = { "not met in $seconds s" }, condition: () -> Boolean) {
        // Ten rounds per second: the default 20 s gives 200 rounds, each sleeping 100 ms of real
        // time.
        repeat(seconds * 10) {
            // Runs the main thread's queued and delayed tasks too: compose does not while an animation is running.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Then lets compose settle before the condition is checked.
            compose.waitForIdle()
            if (condition()) return
            Thread.sleep(100)
        }
        // The message is built only on failure.
        throw AssertionError(message())
    }

    /** The settings store and the auth and Firestore stand-ins outlive the test's application: the next test starts signed out, with no account. */
    @After fun stopBackend() {
        // Runs while the activity is still there, since the store is reached through it.
        runBlocking { getSettingsStore(compose.activity).edit { it.clear() } }
        FirebaseAuth.getInstance().signOut()
        runBlocking { Firebase.firestore.collection("users").document(FirebaseAuth.LOCAL_UID).delete() }
        System.clearProperty("welridex.backend")
        // Closed last, after the property that points at it is cleared.
        backend.close()
    }
}

/** FileProvider keeps each authority's roots for the JVM: drops those an earlier test's data directory made. */
fun clearFileProviderRoots() =
    (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
