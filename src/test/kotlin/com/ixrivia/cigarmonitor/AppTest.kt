package com.ixrivia.cigarmonitor

import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixrivia.cigarmonitor.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    @Test fun startsOnTheDemoHomeTab() {
        val nm = rule.activity.getSystemService(NotificationManager::class.java)
        assertEquals(setOf("svc", "restock_alarm", "info"), nm.notificationChannels.map { it.id }.toSet())
        rule.onNodeWithText("演示数据", substring = true).assertExists()
        rule.onNodeWithText("有货 · 2").assertExists()
    }

    @Test fun openUrlStartsAViewIntent() {
        rule.activity.openUrl("https://example.com/a")
        val i = shadowOf(rule.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, i.action)
        assertEquals("https://example.com/a", i.dataString)
    }
}
