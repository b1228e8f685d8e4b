/*
 * Creates the app's notification channels when the process starts, on Android 8.0 and later. There
 * are three: a quiet one for the persistent background connection, a high-importance restock alarm
 * with its own vibration and alarm-style sound, and a default one for other statuses. The
 * companion constants are the channel IDs that notifications must use to land in these channels.
 */
package com.ixrivia.cigarmonitor

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.os.Build

class App : Application() {
    override fun onCreate() {
        super.onCreate()
        // Notification channels only exist from API 26, so older devices skip this block and no
        // channel is created.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val nm = getSystemService(NotificationManager::class.java)

            // 常驻前台服务用的低优先级通道
            nm.createNotificationChannel(
                NotificationChannel(CH_SERVICE, "后台连接（常驻）", NotificationManager.IMPORTANCE_LOW).apply {
                    description = "保持与电脑的局域网连接"
                    setShowBadge(false)
                }
            )

            // 告警通道：高重要性 + 自定义振动 + 系统默认铃声
            val alarmChannel = NotificationChannel(
                CH_ALERT, "到货提醒", NotificationManager.IMPORTANCE_HIGH
            ).apply {
                description = "商品到货时响铃提醒"
                enableVibration(true)
                // The first value is the delay before starting. After that the values alternate
                // between vibrating and pausing, in milliseconds: vibrate 400, pause 200, vibrate
                // 400, pause 200, vibrate 800.
                vibrationPattern = longArrayOf(0, 400, 200, 400, 200, 800)
                enableLights(true)
                lightColor = 0xFFC9A36A.toInt()
                lockscreenVisibility = android.app.Notification.VISIBILITY_PUBLIC
                // 优先用系统默认闹钟铃声，取不到时用系统默认通知音
                val alarmUri = android.media.RingtoneManager.getDefaultUri(
                    android.media.RingtoneManager.TYPE_ALARM
                ) ?: android.media.RingtoneManager.getDefaultUri(
                    android.media.RingtoneManager.TYPE_NOTIFICATION
                )
                // Giving the sound alarm usage makes the system play it as an alarm rather than as
                // an ordinary notification sound.
                setSound(
                    alarmUri,
                    android.media.AudioAttributes.Builder()
                        .setUsage(android.media.AudioAttributes.USAGE_ALARM)
                        .setContentType(android.media.AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build()
                )
            }
            // Once a channel ID exists on a device, its importance, sound and vibration are fixed.
            // Changes made here only reach users under a new ID or after the app's data is
            // cleared.
            nm.createNotificationChannel(alarmChannel)
            nm.createNotificationChannel(
                NotificationChannel(CH_INFO, "其他状态", NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
    }

    companion object {
        /**
         * Changing any ID creates a new channel and leaves the old one listed in system settings.
         */
        const val CH_SERVICE = "svc"
        const val CH_ALERT = "restock_alarm"
        const val CH_INFO = "info"
    }
}
