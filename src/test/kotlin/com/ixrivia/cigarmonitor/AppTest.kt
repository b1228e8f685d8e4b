/*
 * Runs the whole app unpaired under Robolectric and checks what the demo mode shows and does. The
 * tests cover the notification channels and resource names created at launch, the grouped home
 * list, link opening, navigation into a detail and back, refused writes, and the restock filter on
 * the events tab. They rely on AppUi's helpers, and started() in particular returns only intents
 * fired since its previous call.
 */
package com.ixrivia.cigarmonitor

import android.app.NotificationManager
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.robolectric.shadows.ShadowToast

/** The app unpaired: demo data on every tab. */
class AppTest : AppUi() {
    /**
     * Launching with false writes no pairing prefs, so the app runs on demo data.
     */
    @Before fun start() = launch(false)

    @Test fun startsOnTheDemoHomeTab() {
        val nm = activity.getSystemService(NotificationManager::class.java)
        // Launch must have created exactly these three notification channels.
        assertEquals(setOf("svc", "restock_alarm", "info"), nm.notificationChannels.map { it.id }.toSet())
        // The hand-written R.java's ids name the packaged resources.
        assertEquals(
            listOf("ic_launcher_bg", "ic_launcher_fg", "ic_stat_cigar", "ic_launcher", "app_name", "Theme.CigarMonitor", "network_security_config"),
            listOf(R.drawable.ic_launcher_bg, R.drawable.ic_launcher_fg, R.drawable.ic_stat_cigar, R.mipmap.ic_launcher, R.string.app_name,
                R.style.Theme_CigarMonitor, R.xml.network_security_config).map { activity.resources.getResourceEntryName(it) },
        )
        rule.onNodeWithText("演示数据", substring = true).assertExists()
        rule.onNodeWithText("有货 · 2").assertExists()
        rule.onNodeWithText("监控中 · 3").assertExists()
        // The product is listed on several sites but appears once, because the sites are merged
        // into a single group card.
        rule.onAllNodesWithText("Cohiba Siglo VI").assertCountEquals(1)
    }

    @Test fun linksOpenFromGroupRowsAndOpenUrl() {
        click("Cigar Shop World")
        // The second started() sees only the intent from openUrl, since the first call already
        // consumed the row's intent.
        assertEquals("https://example.com/a", started().dataString)
        activity.openUrl("https://example.com/z")
        assertEquals("https://example.com/z", started().dataString)
    }

    @Test fun groupOpensItsDetailAndBackReturns() {
        click("Cohiba Siglo VI")
        rule.onNodeWithText("盒10 · 2 个站点").assertExists()
        rule.onAllNodesWithText("站点状态").assertCountEquals(2)
        rule.onAllNodesWithText("打开链接")[0].performClick()
        assertEquals("https://example.com/a", started().dataString)
        activity.onBackPressedDispatcher.onBackPressed()
        rule.onNodeWithText("有货 · 2").assertExists()
    }

    @Test fun demoRefusesWrites() {
        click("Cohiba Siglo VI")
        // Deleting passes through the confirmation dialog before the demo refusal shows.
        rule.onAllNodesWithText("删除")[0].performClick()
        click("确认删除")
        toasted("演示模式：请先配对电脑")
        // Resetting the toasts makes the second check wait for a new toast, since the text matches
        // the first one.
        ShadowToast.reset()
        activity.onBackPressedDispatcher.onBackPressed()
        click("添加")
        type("商品链接或关键词", "Cohiba")
        click("确定")
        toasted("演示模式：请先配对电脑")
    }

    @Test fun eventsTabListsAndFiltersRestocks() {
        click("事件")
        rule.onNodeWithText("Alps Cigar 被拦截").assertExists()
        rule.onNodeWithText("测试提醒").assertExists()
        click("仅到货")
        // The blocked-site event is not a restock, so the filter hides it.
        rule.onNodeWithText("Alps Cigar 被拦截").assertDoesNotExist()
        click("到货了：Cohiba Siglo VI（盒10）")
        assertEquals("https://example.com/a", started().dataString)
    }
}
