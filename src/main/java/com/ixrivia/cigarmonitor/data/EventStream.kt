/*
 * Keeps a server-sent event stream open against the API's events endpoint, decodes each event's
 * JSON and passes it to onEvent, and tracks the highest event id seen so that later connections
 * resume from it. start() connects, and a close or failure of the current source schedules a
 * delayed reconnect on the given scope using the backoff. kick() cancels any pending reconnect and
 * connects at once, while stop() sets a flag that blocks further reconnects. A 401 response ends
 * reconnecting and reports AUTH_FAILED, and every state change goes to onState with an optional
 * message.
 */
package com.ixrivia.cigarmonitor.data

import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.sse.EventSource
import okhttp3.sse.EventSourceListener
import okhttp3.sse.EventSources

/**
 * SSE 事件推送客户端。
 *
 *  - 每收到一个事件记住其 id 到 [lastEventId]；
 *  - 重连时若已有续接点，带上请求头 `Last-Event-ID`；
 *  - 断开后按 [Backoff] 延迟自动重连，401 则停止并报告授权失效。
 */
class EventStream(
    private val api: ApiClient,
    private val scope: CoroutineScope,
    var lastEventId: Long = 0L,
    private val backoff: Backoff = Backoff(),
    private val onEvent: (Event) -> Unit,
    private val onState: (State, String?) -> Unit = { _, _ -> },
) {
    enum class State { CONNECTING, CONNECTED, WAITING, AUTH_FAILED, STOPPED }

    // If no bytes arrive for 70 seconds the read fails, and that failure reaches onFailure and
    // schedules a reconnect.
    private val client: OkHttpClient = api.http.newBuilder()
        .readTimeout(70, TimeUnit.SECONDS)
        .build()

    private var source: EventSource? = null
    private var job: Job? = null
    // This flag is written by start, stop and the 401 path, and read by the listener callbacks and
    // the reconnect coroutine.
    @Volatile private var stopped = false

    fun start() {
        stopped = false
        connect()
    }

    fun stop() {
        stopped = true
        job?.cancel()
        source?.cancel()
        source = null
        onState(State.STOPPED, null)
    }

    /** 手动触发一次立即重连（清零退避）。 */
    @Synchronized fun kick() {
        if (stopped) return
        job?.cancel()
        source?.cancel()
        backoff.reset()
        connect()
    }

    @Synchronized private fun connect() {
        onState(State.CONNECTING, null)
        val req = Request.Builder()
            .url(api.baseUrl.trimEnd('/') + "/v1/events/stream")
            .header("Accept", "text/event-stream")
            .apply {
                // Without a token the request goes out without an Authorization header.
                api.token?.let { header("Authorization", "Bearer $it") }
                // 有续接点时带上断点；首连不带。
                if (lastEventId > 0) header("Last-Event-ID", lastEventId.toString())
            }
            .build()

        val factory = EventSources.createFactory(client)
        source = factory.newEventSource(req, object : EventSourceListener() {
            override fun onOpen(es: EventSource, response: Response) {
                // A successful open resets the backoff, so the next drop starts again from its
                // first delay.
                backoff.reset()
                onState(State.CONNECTED, null)
            }

            override fun onEvent(es: EventSource, id: String?, type: String?, data: String) {
                // Hello events are skipped before decoding and never move lastEventId.
                if (type == "hello") return
                // A payload that fails to decode is dropped without advancing lastEventId.
                val ev = runCatching { apiJson.decodeFromString(Event.serializer(), data) }
                    .getOrNull() ?: return
                val withType = if (ev.type.isBlank() && type != null) ev.copy(type = type) else ev
                // 以 id 行为准，否则退回 body 的 id。
                val fromHeader = id?.toLongOrNull()
                // lastEventId only grows: an id line of 12 while it is 15 leaves it at 15, yet the
                // event is still delivered.
                if (fromHeader != null) {
                    if (fromHeader > lastEventId) lastEventId = fromHeader
                } else if (withType.id > lastEventId) {
                    lastEventId = withType.id
                }
                onEvent(withType)
            }

            override fun onClosed(es: EventSource) {
                // A source that kick() or a reconnect has replaced schedules nothing.
                if (synchronized(this@EventStream) { es !== source }) return
                scheduleReconnect("连接已关闭")
            }

            override fun onFailure(es: EventSource, t: Throwable?, response: Response?) {
                if (synchronized(this@EventStream) { es !== source }) return
                // Setting stopped here means nothing reconnects until start() is called again.
                if (response != null && response.code == 401) {
                    stopped = true
                    onState(State.AUTH_FAILED, "授权已失效，请重新配对")
                    return
                }
                scheduleReconnect(t?.message ?: response?.let { "HTTP ${it.code}" })
            }
        })
    }

    private fun scheduleReconnect(why: String?) {
        if (stopped) return
        val delayMs = backoff.next()
        // The delay is shown in whole seconds, so 2500 ms appears as 2.
        onState(State.WAITING, "${why ?: "断开"}，${delayMs / 1000} 秒后重连")
        // Cancelling first keeps at most one delayed reconnect pending.
        job?.cancel()
        job = scope.launch {
            delay(delayMs)
            // stop() may run during the delay, so the flag is checked again before connecting.
            if (!stopped) connect()
        }
    }
}
