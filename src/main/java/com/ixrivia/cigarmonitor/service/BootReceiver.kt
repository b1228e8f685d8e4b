/*
 * Runs on a boot broadcast and starts the monitor service only when preferences show the app is
 * paired and the service switch is on.
 */
package com.ixrivia.cigarmonitor.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import com.ixrivia.cigarmonitor.data.Prefs

/** 开机自启：已配对且开关开着时，启动守护服务。 */
class BootReceiver : BroadcastReceiver() {
    override fun onReceive(ctx: Context, intent: Intent) {
        val p = Prefs(ctx)
        if (p.paired && p.serviceEnabled) {
            runCatching { MonitorService.start(ctx) }
        }
    }
}
