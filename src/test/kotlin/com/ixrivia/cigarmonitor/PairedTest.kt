/*
 * UI tests for pairing and for the paired app, built on AppUi, with Desk as the server. Each test
 * launches the app unpaired or paired, drives the screen by visible labels and then checks Prefs,
 * toasts, started or stopped services and the lines Desk recorded. The scanner is never run: its
 * result is injected into the activity.
 */
package com.ixrivia.cigarmonitor

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import com.google.zxing.client.android.Intents
import com.ixrivia.cigarmonitor.service.MonitorService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild

/** Pairing, and the app paired with a desktop played by [Desk]. */
class PairedTest : AppUi() {
    /**
     * This is the class name of the service an intent targets, or null when no intent was
     * recorded.
     */
    private fun service(i: Intent?) = i?.component?.className

    private fun scan(text: String) {
        click("扫码配对")
        // This drains the activities started for a result until it reaches the scanner intent.
        // first() throws if the sequence runs out with no scan request.
        val req = generateSequence { shadowOf(activity).nextStartedActivityForResult }.first { it.intent.action == Intents.Scan.ACTION }
        shadowOf(activity).receiveResult(req.intent, Activity.RESULT_OK, Intent().putExtra(Intents.Scan.RESULT, text))
    }

    @Test fun scannedTextPairsAndOtherTextIsRefused() {
        launch(false)
        click("设置")
        // This text is not the pairing JSON, so the app must refuse it and stay unpaired.
        scan("hello")
        toasted("无法识别的配对二维码")
        assertFalse(prefs.paired)
        scan(desk.pairing)
        toasted("配对成功")
        // The token and name come from Desk's /v1/pair reply.
        assertEquals(listOf(desk.base, "tok", "Desk"), listOf(prefs.baseUrl, prefs.token, prefs.serverName))
        assertTrue(called("POST /v1/pair")!!.contains("\"code\":\"123456\""))
        assertNotNull(called("POST /v1/push/register"))
        // A successful pairing also starts MonitorService.
        assertEquals(MonitorService::class.java.name, service(shadowOf(app).nextStartedService))
    }

    @Test fun manualPairingRetriesAfterAWrongCode() {
        launch(false)
        click("设置")
        click("手动配对")
        type("电脑地址", desk.server.hostName)
        type("端口", "${desk.server.port}")
        // With a wrong code Desk answers 403, and its error message is expected in the toast after
        // the prefix.
        type("配对码", "000000")
        click("配对")
        toasted("配对失败：配对码无效或已过期")
        assertFalse(prefs.paired)
        type("配对码", "123456")
        click("配对")
        // Success is the app being paired with the manual form closed.
        waitFor { prefs.paired && !shows("电脑地址") }
    }

    @Test fun pairedHomeFollowsTheDesktop() {
        launch(true)
        waitFor { shows("Bolivar Royal Corona") }
        rule.onNodeWithText("有货 · 1").assertExists()
        // No event has been seen yet, so the history is fetched from id 0.
        assertNotNull(called("GET /v1/events?after_id=0"))
        // From here, every authorized call gets a 401, including status.
        desk.authFails = true
        activity.vm.refresh()
        waitFor { shows("授权已失效，请在「设置」里重新配对") }
        // A stopped server turns the next refresh into a connection failure, which shows different
        // text.
        desk.server.shutdown()
        activity.vm.refresh()
        waitFor { shows("连不上电脑") }
    }

    @Test fun addWatchSendsAUrlOrAKeyword() {
        launch(true)
        click("添加")
        type("商品链接或关键词", "https://shop.example/2")
        type("盒规（可选，如 盒10）", "盒25")
        type("心理价位（可选）", "300")
        click("确定")
        // The counts come from Desk's /v1/watch reply: one added, one skipped.
        toasted("已添加 1 条，跳过 1 条")
        assertEquals("""POST /v1/watch {"url":"https://shop.example/2","spec":"盒25","maxPrice":"300"}""", called("POST /v1/watch"))
        // The log is cleared so that called() below finds the second request, not the first.
        desk.calls.clear()
        click("添加")
        type("商品链接或关键词", "Cohiba")
        click("确定")
        waitFor { called("POST /v1/watch") != null }
        // A keyword goes out as "name", and the blank optional fields are left out of the body.
        assertEquals("""POST /v1/watch {"name":"Cohiba"}""", called("POST /v1/watch"))
    }

    @Test fun removingAWatchAsksFirst() {
        launch(true)
        waitFor { shows("Bolivar Royal Corona") }
        click("Bolivar Royal Corona")
        click("删除")
        click("确认删除")
        toasted("已删除")
        // The id w1 comes from Desk's status reply.
        assertNotNull(called("DELETE /v1/watch/w1"))
    }

    @Test fun settingsSwitchesTestAlertAndUnpair() {
        launch(true)
        click("设置")
        assertTrue(shows("Desk") && shows(desk.base))
        click("后台常驻连接")
        assertFalse(prefs.serviceEnabled)
        // Turning the switch off must stop the service; turning it on must start it again.
        assertEquals(MonitorService::class.java.name, service(shadowOf(app).nextStoppedService))
        click("后台常驻连接")
        assertTrue(prefs.serviceEnabled)
        assertEquals(MonitorService::class.java.name, service(shadowOf(app).nextStartedService))
        click("异常也提醒")
        assertTrue(prefs.alertAll)
        click("发送测试提醒")
        toasted("已请求电脑发送测试提醒")
        assertNotNull(called("POST /v1/test-alert"))
        click("解除配对")
        assertFalse(prefs.paired)
        click("库存")
        // After unpairing, the home screen falls back to its unpaired content.
        waitFor { shows("演示数据") }
    }

    @Test fun keepAliveGuideFallsBackToWhatTheDeviceHas() {
        // The manufacturer is set before launch so the app sees it from the start.
        ShadowBuild.setManufacturer("HUAWEI")
        launch(false)
        click("设置")
        // The device has no battery, Huawei or power pages: only the app's details page.
        shadowOf(app).checkActivities(true)
        shadowOf(app.packageManager).addResolveInfoForIntent(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:${app.packageName}")),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "android"; name = "Details" } },
        )
        for (entry in listOf("电池优化白名单", "自启动管理", "通知设置")) {
            click(entry)
            // Every entry has to end at the app's details settings; the entry's label is the
            // assertion message.
            assertEquals(entry, Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started().action)
        }
    }
}
