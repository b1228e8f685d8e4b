/*
 * Sends the user to system settings pages that affect whether the app keeps running in the
 * background. Each public open function passes an ordered list of candidate intents to tryStart,
 * which launches the first one that starts without throwing. Vendor-specific pages therefore come
 * first, then the app details page, with general settings as the last resort. Each function
 * returns true as soon as a page opens and false only if every candidate fails. ignoringBattery
 * and isHuawei are plain status queries with no side effects.
 */
package com.ixrivia.cigarmonitor.service

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.provider.Settings

/**
 * 后台保活引导：跳转到自启动、电池白名单、省电、通知等设置页，
 * 找不到对应页面就依次回退到应用详情页 / 系统设置。跳转全部失败时返回 false。
 */
object PowerGuide {

    /**
     * Case-insensitive substring test on the manufacturer string, recomputed on every read.
     */
    val isHuawei: Boolean
        get() {
            val b = Build.MANUFACTURER.lowercase()
            return "huawei" in b || "honor" in b
        }

    /** 本 App 是否已加入系统电池优化白名单 */
    fun ignoringBattery(ctx: Context): Boolean {
        val pm = ctx.getSystemService(Context.POWER_SERVICE) as PowerManager
        // True only when the system already exempts this package from battery optimization.
        return pm.isIgnoringBatteryOptimizations(ctx.packageName)
    }

    /**
     * Adds NEW_TASK to each intent it tries, since the context may not be an Activity. Any
     * exception, such as a missing activity or a refused component, moves on to the next
     * candidate.
     */
    private fun tryStart(ctx: Context, vararg intents: Intent): Boolean {
        for (i in intents) {
            try {
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                ctx.startActivity(i)
                return true
            } catch (_: Exception) { /* 此系统无该页面，试下一个 */ }
        }
        return false
    }

    /**
     * Fallback used by several guides; it opens this package's own details page.
     */
    private fun appDetails(ctx: Context) = Intent(
        Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
        Uri.parse("package:${ctx.packageName}"),
    )

    /** 跳"电池优化白名单"申请页 */
    fun openBatteryWhitelist(ctx: Context): Boolean = tryStart(
        ctx,
        Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:${ctx.packageName}")),
        Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS),
        appDetails(ctx),
        Intent(Settings.ACTION_SETTINGS),
    )

    /** 自启动管理：先试华为/荣耀的页面，再回退到应用详情 / 系统设置 */
    fun openAutoStart(ctx: Context): Boolean {
        val cmp = { pkg: String, cls: String -> Intent().setComponent(ComponentName(pkg, cls)) }
        // Null when that manager package is absent or has no launcher entry.
        val launch = ctx.packageManager.getLaunchIntentForPackage("com.huawei.systemmanager")
        // An empty Intent has no target, so starting it throws and tryStart moves on to the app
        // details page.
        return tryStart(
            ctx,
            cmp("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            cmp("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity"),
            cmp("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.bootstart.BootStartActivity"),
            // 荣耀
            cmp("com.hihonor.systemmanager", "com.hihonor.systemmanager.startupmgr.ui.StartupNormalAppListActivity"),
            // 华为手机管家主界面
            launch ?: Intent(),
            appDetails(ctx),
            Intent(Settings.ACTION_SETTINGS),
        )
    }

    /** 省电设置 */
    fun openPowerSettings(ctx: Context): Boolean = tryStart(
        ctx,
        Intent().setComponent(ComponentName(
            "com.huawei.systemmanager", "com.huawei.systemmanager.power.ui.HwPowerManagerActivity")),
        Intent("huawei.intent.action.POWER_MANAGER"),
        Intent(Intent.ACTION_POWER_USAGE_SUMMARY),
        Intent(Settings.ACTION_SETTINGS),
    )

    /** 通知设置：确保前台服务/告警通知没被关 */
    fun openNotificationSettings(ctx: Context): Boolean = tryStart(
        ctx,
        Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, ctx.packageName)
            .putExtra("app_package", ctx.packageName)
            .putExtra("app_uid", ctx.applicationInfo.uid),
        appDetails(ctx),
        Intent(Settings.ACTION_SETTINGS),
    )

    /** 兜底：系统应用详情 */
    fun openAppDetails(ctx: Context): Boolean = tryStart(
        ctx,
        appDetails(ctx),
        Intent(Settings.ACTION_SETTINGS),
    )
}
