/*
 * These tests run MonitorService and the boot receiver under Robolectric against a Desk server.
 * pair() writes the connection fields into Prefs. Because the service works off the test thread,
 * the tests poll with waitFor until the notifications, Prefs or MonitorService.state reach the
 * expected values. shouldAlert is checked directly as a table of event types.
 */
package com.ixrivia.cigarmonitor

import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.ixrivia.cigarmonitor.data.Event
import com.ixrivia.cigarmonitor.data.Prefs
import com.ixrivia.cigarmonitor.service.MonitorService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The monitor service and the boot start, against a desktop played by [Desk]. */
@RunWith(RobolectricTestRunner::class)
class ServiceTest {
    /**
     * JUnit builds one instance per test, so each test gets a fresh server, which stop() shuts
     * down.
     */
    private val desk = Desk()
    /**
     * This is lazy because the application context exists only once the Robolectric test is
     * running.
     */
    private val app by lazy { ApplicationProvider.getApplicationContext<Application>() }
    private val prefs by lazy { Prefs(app) }

    @After fun stop() = desk.server.shutdown()

    /**
     * This fills the fields the app treats as pairing and returns Prefs, so callers can chain one
     * more field.
     */
    private fun pair() = prefs.apply { baseUrl = desk.base; token = "tok"; serverName = "Desk" }

    /**
     * This polls every 10 ms for up to 10 s. On timeout, the message lists what the desktop
     * received.
     */
    private fun waitFor(what: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!what()) {
            check(System.currentTimeMillis() < end) { "timed out; desktop calls: ${desk.calls}" }
            Thread.sleep(10)
        }
    }

    @Test fun serviceResumesTheStreamAndRingsAlarms() {
        // The service resumes with Last-Event-ID 6, so Desk skips id 6 and "Seen before" never
        // arrives.
        pair().lastEventId = 6
        desk.events = listOf(
            """{"id":6,"type":"restock","name":"Seen before"}""",
            """{"id":7,"type":"restock","name":"Bolivar","spec":"盒25","site":"Shop One","price":"99","currency":"EUR","url":"https://shop.example/1"}""",
            """{"id":8,"type":"test","message":"测试提醒"}""",
            """{"id":9,"type":"site_error","message":"Shop One 被拦截"}""",
        )
        val service = Robolectric.buildService(MonitorService::class.java).create().startCommand(0, 1)
        val nm = shadowOf(app.getSystemService(NotificationManager::class.java))
        // Ids 7 (restock) and 8 (test) are expected to ring, and id 9 (site_error) still moves
        // lastEventId to 9.
        waitFor { prefs.lastEventId == 9L && nm.allNotifications.count { it.channelId == "restock_alarm" } == 2 }
        val alarms = nm.allNotifications.filter { it.channelId == "restock_alarm" }.associate {
            it.extras.getString(Notification.EXTRA_TITLE) to it.extras.getCharSequence(Notification.EXTRA_TEXT).toString()
        }
        // A restock's title carries the name and spec, and its text joins the site with the price
        // and currency. The test event uses its message as its title.
        assertEquals(mapOf("到货了：Bolivar（盒25）" to "Shop One · 99 EUR", "测试提醒" to "点按查看"), alarms)
        // Notification id 1 is expected on the "svc" channel, apart from the alarms.
        assertEquals("svc", nm.getNotification(1).channelId)
        service.destroy()
    }

    @Test fun serviceStopsWithAuthFailedText() {
        pair()
        desk.authFails = true
        val service = Robolectric.buildService(MonitorService::class.java).create().startCommand(0, 1)
        // A 401 from Desk must end in this state text.
        waitFor { MonitorService.state.value == "授权已失效，请打开 App 重新配对" }
        service.destroy()
    }

    @Test fun siteErrorsAndOfflineAlertOnlyWithAlertAll() {
        // The events carry only a type, so only the type can decide the result.
        val of = { type: String -> Event(type = type) }
        assertTrue(listOf("restock", "test").all { MonitorService.shouldAlert(of(it), false) })
        assertFalse(listOf("site_error", "offline", "status").any { MonitorService.shouldAlert(of(it), false) })
        assertTrue(listOf("site_error", "offline").all { MonitorService.shouldAlert(of(it), true) })
        // "status" never alerts, even with alertAll on.
        assertFalse(MonitorService.shouldAlert(of("status"), true))
    }

    @Test fun bootStartsTheServiceOnlyWhenPairedAndEnabled() {
        // The main looper is run so the receiver handles the broadcast before the next started
        // service is read.
        val boot = {
            app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED))
            shadowOf(Looper.getMainLooper()).idle()
            shadowOf(app).nextStartedService?.component?.className
        }
        // Unpaired: boot starts nothing.
        assertNull(boot())
        pair().serviceEnabled = false
        // Paired but disabled: still nothing.
        assertNull(boot())
        prefs.serviceEnabled = true
        assertEquals(MonitorService::class.java.name, boot())
    }
}
