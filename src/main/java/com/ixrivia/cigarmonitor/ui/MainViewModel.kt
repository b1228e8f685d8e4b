/*
 * Holds the screen state for a companion app that either shows demo data or talks to a paired
 * desktop over HTTP. The state flows are fed from three places: live events from MonitorService, a
 * 30-second polling loop, and refresh calls made after user actions. Pairing first probes the
 * candidate hosts, then pairs, then tries to register push, and only then saves the connection in
 * Prefs, sets paired and restarts the service. Watch and alert actions are refused in demo mode
 * and report back through a callback or the toast flow. Network calls run on Dispatchers.IO, and
 * the results are written back to the flows from viewModelScope.
 */
package com.ixrivia.cigarmonitor.ui

import android.app.Application
import android.os.Build
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.ixrivia.cigarmonitor.data.ApiClient
import com.ixrivia.cigarmonitor.data.ApiException
import com.ixrivia.cigarmonitor.data.Event
import com.ixrivia.cigarmonitor.data.MockData
import com.ixrivia.cigarmonitor.data.PairPayload
import com.ixrivia.cigarmonitor.data.PairRequest
import com.ixrivia.cigarmonitor.data.Prefs
import com.ixrivia.cigarmonitor.data.PushRegister
import com.ixrivia.cigarmonitor.data.Status
import com.ixrivia.cigarmonitor.data.WatchRequest
import com.ixrivia.cigarmonitor.service.MonitorService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class MainViewModel(app: Application) : AndroidViewModel(app) {

    val prefs = Prefs(app)

    val paired = MutableStateFlow(prefs.paired)
    /**
     * When unpaired, the app starts on MockData; when paired, status stays null until the first
     * refresh fills it.
     */
    val status = MutableStateFlow<Status?>(if (prefs.paired) null else MockData.status)
    val events = MutableStateFlow<List<Event>>(if (prefs.paired) emptyList() else MockData.events)
    val loading = MutableStateFlow(false)
    val error = MutableStateFlow<String?>(null)
    /**
     * The extra buffer lets tryEmit from non-suspending code succeed while collectors lag by up to
     * 8 messages.
     */
    val toast = MutableSharedFlow<String>(extraBufferCapacity = 8)

    val isMock: Boolean get() = !paired.value

    /**
     * This throws if baseUrl is unset, so each caller checks paired or isMock first.
     */
    fun api(): ApiClient = ApiClient(prefs.baseUrl!!, prefs.token)

    init {
        // 收实时事件：新增进列表头，部分事件类型再刷新一次运行状态
        viewModelScope.launch {
            MonitorService.events.collect { ev ->
                events.value = (listOf(ev) + events.value).distinctBy { it.id }.take(500)
                if (ev.type in setOf("restock", "status", "items_changed")) refresh(quiet = true)
            }
        }
        // 周期刷新
        viewModelScope.launch {
            // The loop ends only when viewModelScope is cancelled. refresh launches its own
            // coroutine, so the 30-second delay does not wait for the network.
            while (true) {
                if (paired.value) refresh(quiet = true)
                delay(30_000)
            }
        }
    }

    /**
     * quiet skips the loading indicator. When unpaired, only the mock status is restored and
     * events are left as they are.
     */
    fun refresh(quiet: Boolean = false) {
        if (!paired.value) {
            status.value = MockData.status
            return
        }
        viewModelScope.launch {
            if (!quiet) loading.value = true
            try {
                val (st, ev) = withContext(Dispatchers.IO) {
                    val client = api()
                    val s = client.status()
                    // A failed event fetch is dropped so the status still updates; a failed status
                    // call goes to the catch blocks instead.
                    val e = runCatching { client.events(0, 200) }.getOrNull()
                    s to e
                }
                status.value = st
                error.value = null
                if (ev != null) {
                    // The fetched batch is sorted newest first and placed ahead of the old list,
                    // so server copies win on duplicate ids. For example, 200 fetched plus 400
                    // held with 150 shared ids gives 450 entries, all kept under the 500 cap.
                    events.value = (ev.events.sortedByDescending { it.id } + events.value)
                        .distinctBy { it.id }.take(500)
                }
            } catch (e: ApiException) {
                error.value = e.message
                // An auth failure replaces the server's message with a prompt to pair again.
                if (e.isAuth) error.value = "授权已失效，请在「设置」里重新配对"
            } catch (e: Exception) {
                error.value = "连不上电脑：请确认手机和电脑在同一 Wi-Fi，且桌面端已开启「手机伴侣」"
            }
            loading.value = false
        }
    }

    /** 用配对信息完成配对。成功后切换到已配对状态。 */
    fun pair(payload: PairPayload, onDone: (Boolean) -> Unit) = viewModelScope.launch {
        loading.value = true
        val result = withContext(Dispatchers.IO) {
            runCatching {
                // probe picks a base URL from the hosts and port; if it returns null, the pairing
                // stops with the host list in the error.
                val base = ApiClient("http://x", null, ApiClient.defaultClient())
                    .probe(payload.hosts, payload.port)
                    ?: throw IllegalStateException("候选地址都连不上：${payload.hosts.joinToString()}（端口 ${payload.port}）")
                val client = ApiClient(base)
                val deviceName = (Build.MANUFACTURER + " " + Build.MODEL).trim()
                val r = client.pair(
                    PairRequest(
                        pairToken = payload.pairToken,
                        code = if (payload.pairToken == null) payload.code else null,
                        name = deviceName,
                    )
                )
                val push = runCatching { client.registerPush(PushRegister(name = deviceName)) }.getOrNull()
                if (push != null) prefs.deviceId = push.deviceId
                Triple(base, r, deviceName)
            }
        }
        loading.value = false
        // Prefs are written only after every network step succeeds, so a failed attempt leaves the
        // earlier pairing in place.
        result.onSuccess { (base, r, _) ->
            prefs.baseUrl = base
            prefs.token = r.token
            prefs.serverName = r.server.name.ifBlank { "电脑" }
            prefs.hosts = payload.hosts.joinToString(",")
            prefs.port = payload.port
            prefs.pairedAt = System.currentTimeMillis()
            if (prefs.deviceId.isNullOrBlank()) prefs.deviceId = r.deviceId
            paired.value = true
            status.value = null
            events.value = emptyList()
            // The service is stopped and then restarted only if the user enabled it, so it runs
            // against the new pairing.
            MonitorService.stop(getApplication())
            if (prefs.serviceEnabled) MonitorService.start(getApplication())
            // This runs after paired is set to true, so it fetches real data instead of the mock.
            refresh()
            toast.tryEmit("配对成功")
            onDone(true)
        }.onFailure { e ->
            toast.tryEmit("配对失败：${e.message ?: "未知错误"}")
            onDone(false)
        }
    }

    fun unpair() {
        MonitorService.stop(getApplication())
        prefs.clearPairing()
        paired.value = false
        status.value = MockData.status
        events.value = MockData.events
    }

    fun addWatch(input: String, spec: String, maxPrice: String, onDone: (String) -> Unit) {
        if (isMock) { onDone("演示模式：请先配对电脑"); return }
        viewModelScope.launch {
            val t = input.trim()
            val isUrl = t.startsWith("http://") || t.startsWith("https://")
            val r = withContext(Dispatchers.IO) {
                runCatching {
                    api().watch(
                        WatchRequest(
                            if (isUrl) null else t,
                            if (isUrl) t else null,
                            spec.ifBlank { null },
                            maxPrice.ifBlank { null },
                        )
                    )
                }
            }
            r.onSuccess { resp ->
                val dup = if (resp.skipped.isNotEmpty()) "，跳过 ${resp.skipped.size} 条" else ""
                val search = resp.searched?.let { "（搜索 ${it.sites} 站，成功 ${it.ok}）" } ?: ""
                onDone("已添加 ${resp.added.size} 条$dup$search")
                refresh(quiet = true)
            }.onFailure { e -> onDone("添加失败：${e.message}") }
        }
    }

    fun removeWatch(id: String) = viewModelScope.launch {
        if (isMock) { toast.tryEmit("演示模式：请先配对电脑"); return@launch }
        withContext(Dispatchers.IO) { runCatching { api().unwatch(id) } }
            .onSuccess { toast.tryEmit("已删除"); refresh(quiet = true) }
            .onFailure { toast.tryEmit("删除失败：${it.message}") }
    }

    fun testAlert() = viewModelScope.launch {
        if (isMock) { toast.tryEmit("演示模式：请先配对电脑"); return@launch }
        withContext(Dispatchers.IO) { runCatching { api().testAlert() } }
            .onSuccess { toast.tryEmit("已请求电脑发送测试提醒") }
            .onFailure { toast.tryEmit("失败：${it.message}") }
    }
}
