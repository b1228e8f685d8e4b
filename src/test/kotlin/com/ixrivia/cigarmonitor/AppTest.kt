package com.ixrivia.cigarmonitor

import android.app.NotificationManager
import android.content.Intent
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import com.ixrivia.cigarmonitor.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The app unpaired: demo data on every tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "h1200dp")
class AppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()

    // Unmerged, so a group card is tapped on its name rather than at its centre.
    private fun click(text: String) = rule.onNodeWithText(text, useUnmergedTree = true).performClick()

    private fun opened(): String {
        rule.waitForIdle()
        // The first start may be the notification permission request.
        return generateSequence { shadowOf(rule.activity).nextStartedActivity }.first { it.action == Intent.ACTION_VIEW }.dataString!!
    }

    @Test fun startsOnTheDemoHomeTab() {
        val nm = rule.activity.getSystemService(NotificationManager::class.java)
        assertEquals(setOf("svc", "restock_alarm", "info"), nm.notificationChannels.map { it.id }.toSet())
        rule.onNodeWithText("演示数据", substring = true).assertExists()
        rule.onNodeWithText("有货 · 2").assertExists()
        rule.onNodeWithText("监控中 · 3").assertExists()
        rule.onAllNodesWithText("Cohiba Siglo VI").assertCountEquals(1)
    }

    @Test fun linksOpenFromGroupRowsAndOpenUrl() {
        click("Cigar Shop World")
        assertEquals("https://example.com/a", opened())
        rule.activity.openUrl("https://example.com/z")
        assertEquals("https://example.com/z", opened())
    }

    @Test fun groupOpensItsDetailAndBackReturns() {
        click("Cohiba Siglo VI")
        rule.onNodeWithText("盒10 · 2 个站点").assertExists()
        rule.onAllNodesWithText("站点状态").assertCountEquals(2)
        rule.onAllNodesWithText("打开链接")[0].performClick()
        assertEquals("https://example.com/a", opened())
        rule.activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("有货 · 2").assertExists()
    }

    @Test fun demoRefusesWrites() {
        click("Cohiba Siglo VI")
        rule.onAllNodesWithText("删除")[0].performClick()
        click("确认删除")
        rule.waitForIdle()
        assertEquals("演示模式：请先配对电脑", ShadowToast.getTextOfLatestToast())
        rule.activity.onBackPressedDispatcher.onBackPressed()
        click("添加")
        rule.onNodeWithText("商品链接或关键词").performTextInput("Cohiba")
        click("确定")
        rule.waitForIdle()
        assertEquals("演示模式：请先配对电脑", ShadowToast.getTextOfLatestToast())
    }

    @Test fun eventsTabListsAndFiltersRestocks() {
        click("事件")
        rule.onNodeWithText("Alps Cigar 被拦截").assertExists()
        rule.onNodeWithText("测试提醒").assertExists()
        click("仅到货")
        rule.onNodeWithText("Alps Cigar 被拦截").assertDoesNotExist()
        click("到货了：Cohiba Siglo VI（盒10）")
        assertEquals("https://example.com/a", opened())
    }
}
