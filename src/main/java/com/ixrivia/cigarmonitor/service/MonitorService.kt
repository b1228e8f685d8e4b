/*
 * Runs a foreground service that owns one EventStream, turning its connection states into status
 * text and its events into alert notifications. onCreate posts the foreground notification first.
 * onStartCommand then builds the stream and the network callback once per service instance, so
 * repeated start calls reuse them. Each event advances the stored resume id, is re-emitted on a
 * shared flow for the UI, and may raise a high-priority alert. The companion flows are
 * process-wide state that the UI reads, and onDestroy resets them.
 */
package com.ixrivia.cigarmonitor.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Network
import android.net.Uri
import android.os.IBinder
import android.os.PowerManager

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.ixrivia.cigarmonitor.App
import com.ixrivia.cigarmonitor.R
import com.ixrivia.cigarmonitor.data.ApiClient
import com.ixrivia.cigarmonitor.data.Event
import com.ixrivia.cigarmonitor.data.EventStream
import com.ixrivia.cigarmonitor.data.Prefs
import com.ixrivia.cigarmonitor.ui.MainActivity

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 常驻前台服务：在后台持续接收事件并发出到货提醒；
 * 网络恢复（connectivity 监听）时立刻重连一次。
 */
class MonitorService : Service() {

    /**
     * Lives beyond any single service instance, so the UI can collect these flows whether or not
     * the service is running.
     */
    companion object {
        /**
         * Shared by the startForeground call and every later status update, so each notify
         * replaces the one ongoing notification instead of adding another.
         */
        private const val FG_ID = 1

        /** UI 订阅的实时状态文案 */
        val state = MutableStateFlow("未连接")
        /** UI 订阅的连接状态 */
        val connected = MutableStateFlow(false)
        /** 本次会话收到的实时事件 */
        val events = MutableSharedFlow<Event>(extraBufferCapacity = 64)

        /**
         * Does nothing when not paired; otherwise startForegroundService obliges the service to
         * call startForeground soon, which onCreate does.
         */
        fun start(ctx: Context) {
            if (Prefs(ctx).paired) {
                ContextCompat.startForegroundService(ctx, Intent(ctx, MonitorService::class.java))
            }
        }

        fun stop(ctx: Context) = ctx.stopService(Intent(ctx, MonitorService::class.java))

        /** restock 与 test 总是提醒；all 开启时 site_error / offline 也提醒 */
        fun shouldAlert(e: Event, all: Boolean) =
            e.type == "restock" || e.type == "test" ||
                    (all && e.type in setOf("site_error", "offline"))
    }

    private lateinit var prefs: Prefs
    /**
     * SupervisorJob keeps one failed child coroutine from cancelling its siblings; the scope is
     * lent to EventStream and cancelled in onDestroy.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Null until the first onStartCommand; its non-null value is the guard against building a
     * second stream.
     */
    private var stream: EventStream? = null
    /**
     * Kept only so onDestroy can unregister the same callback object.
     */
    private var netCb: ConnectivityManager.NetworkCallback? = null

    override fun onCreate() {
        super.onCreate()
        prefs = Prefs(this)
        // Posted before the paired check in onStartCommand, so the foreground requirement is met
        // even when the service stops itself right away.
        startForeground(FG_ID, fgNotification("正在连接电脑…"))
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // START_NOT_STICKY keeps the system from recreating a service that has nothing to connect
        // to.
        if (!prefs.paired) { stopSelf(); return START_NOT_STICKY }
        if (stream == null) {
            stream = EventStream(
                api = ApiClient(prefs.baseUrl!!, prefs.token),
                scope = scope,
                lastEventId = prefs.lastEventId,
                onEvent = { handle(it) },
                onState = { st, msg ->
                    connected.value = st == EventStream.State.CONNECTED
                    val text = when (st) {
                        // Falls back to a generic label when no server name is stored.
                        EventStream.State.CONNECTED -> "已连接 ${prefs.serverName ?: "电脑"} · 实时接收到货提醒"
                        EventStream.State.CONNECTING -> "正在连接电脑…"
                        // A null message leaves the text ending at the colon.
                        EventStream.State.WAITING -> "连接中断：${msg ?: ""}"
                        EventStream.State.AUTH_FAILED -> "授权已失效，请打开 App 重新配对"
                        EventStream.State.STOPPED -> "已停止"
                    }
                    state.value = text
                    runCatching {
                        // Reposting under FG_ID rewrites the ongoing notification; any failure is
                        // swallowed, so the state flow stays updated regardless.
                        NotificationManagerCompat.from(this).notify(FG_ID, fgNotification(text))
                    }
                },
            ).also { it.start() }
            registerNet()
        }
        // START_STICKY lets the system recreate the service after it is killed; the new instance
        // resumes from the stored lastEventId.
        return START_STICKY
    }

    private fun registerNet() {
        // Without a ConnectivityManager the stream still runs, just without the immediate
        // reconnect on network return.
        val cm = getSystemService(ConnectivityManager::class.java) ?: return
        netCb = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                stream?.kick() // 网络可用：立刻尝试重连
            }
        }.also { runCatching { cm.registerDefaultNetworkCallback(it) } }
    }

    private fun handle(e: Event) {
        // maxOf keeps the resume point from moving backwards: stored 42 and an incoming event 40
        // leave 42.
        prefs.lastEventId = maxOf(prefs.lastEventId, e.id)
        // Never suspends; with no collectors nothing is kept, and with slow collectors and all 64
        // extra slots full the event is dropped.
        events.tryEmit(e)
        if (shouldAlert(e, prefs.alertAll)) alert(e)
    }

    private fun alert(e: Event) {
        // A non-blank server message wins; otherwise restock builds its title from name and
        // optional spec, and every other type gets a generic title.
        val title = e.message.ifBlank {
            if (e.type == "restock") "到货了：${e.name}" + (if (e.spec.isNotBlank()) "（${e.spec}）" else "")
            else "货到通知提醒"
        }
        // Blank parts are skipped: site "S", price "12", currency "" gives "S · 12"; all blank
        // gives "".
        val body = listOf(e.site, listOf(e.price, e.currency).filter { it.isNotBlank() }.joinToString(" "))
            .filter { it.isNotBlank() }.joinToString(" · ")
        // 点通知 → 优先直达链接（无链接回 App）
        val open = if (e.url.isNotBlank())
            Intent(Intent.ACTION_VIEW, Uri.parse(e.url))
        else Intent(this, MainActivity::class.java)
        // A per-event request code keeps each alert's PendingIntent separate, so
        // FLAG_UPDATE_CURRENT never rewrites another event's target.
        val pi = PendingIntent.getActivity(
            this, e.id.toInt(), open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE,
        )
        val n = NotificationCompat.Builder(this, App.CH_ALERT)
            .setSmallIcon(R.drawable.ic_stat_cigar)
            .setContentTitle(title)
            .setContentText(body.ifBlank { "点按查看" })
            .setStyle(NotificationCompat.BigTextStyle().bigText(body))
            .setPriority(NotificationCompat.PRIORITY_MAX)
            .setCategory(NotificationCompat.CATEGORY_ALARM)
            .setDefaults(Notification.DEFAULT_ALL) // 默认声音、震动与灯光
            .setAutoCancel(true)
            .setColor(0xFFC9A36A.toInt())
            .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
            .setContentIntent(pi)
            .apply { if (e.url.isNotBlank()) addAction(0, "打开直达链接", pi) }
            .build()
        // 短暂持有唤醒锁，保证提醒能发出
        runCatching {
            val pm = getSystemService(POWER_SERVICE) as PowerManager
            // The timeout releases the lock automatically after 5 seconds, so no release call is
            // needed.
            pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "cigar:alert").acquire(5_000)
        }
        // Example: id 123456 gives 23456 + 1000 = 24456. The offset keeps alert ids clear of FG_ID
        // 1, and ids 100000 apart share a slot.
        runCatching { NotificationManagerCompat.from(this).notify((e.id % 100_000).toInt() + 1000, n) }
    }

    /**
     * setOnlyAlertOnce keeps frequent status rewrites from sounding again.
     */
    private fun fgNotification(text: String): Notification {
        val open = PendingIntent.getActivity(
            this, 0, Intent(this, MainActivity::class.java),
            PendingIntent.FLAG_IMMUTABLE,
        )
        return NotificationCompat.Builder(this, App.CH_SERVICE)
            .setSmallIcon(R.drawable.ic_stat_cigar)
            .setContentTitle("货到通知 · 后台守候中")
            .setContentText(text)
            .setOngoing(true)
            .setOnlyAlertOnce(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setContentIntent(open)
            .build()
    }

    /**
     * Stops the stream before cancelling the scope it runs in, then resets the shared flows so the
     * UI shows disconnected.
     */
    override fun onDestroy() {
        stream?.stop()
        scope.cancel()
        netCb?.let { cb ->
            runCatching { getSystemService(ConnectivityManager::class.java).unregisterNetworkCallback(cb) }
        }
        connected.value = false
        state.value = "未连接"
        super.onDestroy()
    }

    /**
     * Start-only service; binding is not supported.
     */
    override fun onBind(i: Intent?): IBinder? = null
}
