package com.ixrivia.cigarmonitor

import android.app.Application
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider.AndroidViewModelFactory
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ixrivia.cigarmonitor.data.Prefs
import com.ixrivia.cigarmonitor.ui.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The app run in Robolectric, on a screen tall enough for its lists, beside a [Desk]. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
abstract class AppUi {
    @get:Rule val rule = createEmptyComposeRule()
    val desk = Desk()
    // Lazy: the test class is made before Robolectric sets up this test's application.
    val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    val prefs by lazy { Prefs(app) }
    lateinit var activity: MainActivity
    private var scenario: ActivityScenario<MainActivity>? = null

    // The view model factory is a process-wide singleton that keeps the first test's application.
    @Before fun freshFactory() = AndroidViewModelFactory::class.java.getDeclaredField("_instance")
        .run { isAccessible = true; set(null, null) }

    @After fun stop() {
        scenario?.close()
        desk.server.shutdown()
    }

    fun launch(paired: Boolean) {
        if (paired) prefs.apply { baseUrl = desk.base; token = "tok"; serverName = "Desk" }
        scenario = ActivityScenario.launch(MainActivity::class.java).onActivity { activity = it }
    }

    // Unmerged, so a group card is tapped on its name rather than at its centre.
    fun click(text: String) = rule.onNodeWithText(text, useUnmergedTree = true).performClick()
    fun type(field: String, text: String) = rule.onNodeWithText(field).performTextClearance().also { rule.onNodeWithText(field).performTextInput(text) }
    fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out; desktop calls: ${desk.calls}" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }
    fun shows(text: String) = rule.onAllNodesWithText(text, substring = true, useUnmergedTree = true).fetchSemanticsNodes().isNotEmpty()
    fun toasted(text: String) = waitFor { ShadowToast.getTextOfLatestToast() == text }
    fun called(prefix: String) = desk.calls.firstOrNull { it.startsWith(prefix) }

    /** The last activity started since the previous call, leaving out the notification permission request. */
    fun started(): Intent {
        rule.waitForIdle()
        return generateSequence { shadowOf(app).nextStartedActivity }.last { it.action != PackageManager.ACTION_REQUEST_PERMISSIONS }
    }
}
