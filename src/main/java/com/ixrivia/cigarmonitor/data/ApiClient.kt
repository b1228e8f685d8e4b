/*
 * Blocking client for the server's JSON HTTP API. Each call joins baseUrl and a path, adds a
 * bearer header if a token is set, and runs the request synchronously through OkHttp, so it must
 * be called off the main thread. Success bodies are decoded with apiJson. Any non-2xx status is
 * thrown as an ApiException built by parseError. pair() stores the token it receives, so later
 * calls on the same instance are authorised. probe() finds a reachable server before any client is
 * paired.
 */
package com.ixrivia.cigarmonitor.data

import java.net.URLEncoder
import java.util.concurrent.TimeUnit
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class ApiClient(
    val baseUrl: String,
    var token: String? = null,
    client: OkHttpClient? = null,
) {
    /**
     * A client passed in is used as-is. Otherwise defaultClient supplies a 4 s connect timeout and
     * a 75 s read timeout.
     */
    val http: OkHttpClient = client ?: defaultClient()

    private val jsonType = "application/json; charset=utf-8".toMediaType()
    private fun url(path: String) = baseUrl.trimEnd('/') + path

    /**
     * The token is read each time a request is built, so a token set by pair() applies to every
     * later call. A null token sends no header.
     */
    private fun Request.Builder.authed(): Request.Builder =
        apply { token?.let { header("Authorization", "Bearer $it") } }

    private fun req(path: String) = Request.Builder().url(url(path)).authed()

    /**
     * The body is read fully before the status check, so an error body is available to parseError.
     * The use block closes the response on both paths.
     */
    private fun exec(r: Request): String {
        http.newCall(r).execute().use { resp ->
            val body = resp.body?.string().orEmpty()
            if (!resp.isSuccessful) throw parseError(resp.code, body)
            return body
        }
    }

    private inline fun <reified T> get(path: String): T =
        apiJson.decodeFromString(exec(req(path).get().build()))

    private inline fun <reified B, reified T> post(path: String, body: B): T =
        apiJson.decodeFromString(
            exec(req(path).post(apiJson.encodeToString(body).toRequestBody(jsonType)).build())
        )

    fun ping(): Ping = get("/v1/ping")

    /**
     * The token is replaced only after a successful response. If the call throws, the previous
     * token is kept.
     */
    fun pair(r: PairRequest): PairResponse {
        val resp: PairResponse = post("/v1/pair", r)
        token = resp.token // 后续请求用新 token
        return resp
    }

    fun status(): Status = get("/v1/status")
    fun watch(r: WatchRequest): WatchResponse = post("/v1/watch", r)
    /**
     * The id is URL-encoded so that characters such as "/" cannot add extra path segments.
     */
    fun unwatch(id: String): OkResponse =
        exec(req("/v1/watch/" + URLEncoder.encode(id, "UTF-8")).delete().build())
        .let { apiJson.decodeFromString(it) }

    fun events(afterId: Long = 0, limit: Int = 100): EventsResponse =
        get("/v1/events?after_id=$afterId&limit=$limit")

    // 向服务器注册推送
    fun registerPush(r: PushRegister): PushRegisterResponse = post("/v1/push/register", r)

    // 请求服务器推送一条测试告警，请求体为空 JSON 对象，返回体用 JsonObject 接住即可。
    fun testAlert(): JsonObject =
        post("/v1/test-alert", JsonObject(emptyMap()))

    // 依次探测候选 host，返回首个 ping 通过校验的地址。
    fun probe(hosts: List<String>, port: Int): String? {
        // Hosts are tried in the given order, and the first one that passes wins. An empty list,
        // or no host passing, returns null.
        for (host in hosts) {
            val base = PairingParser.baseUrl(host, port)
            // Each host gets a derived client that shares the pool but has 2 s connect and 3 s
            // read timeouts. runCatching turns any failure into null, so the loop moves on to the
            // next host. Either condition is enough: app "other" with api 2 still passes.
            val found = runCatching { ApiClient(base, client = http.newBuilder()
                .connectTimeout(2, TimeUnit.SECONDS).readTimeout(3, TimeUnit.SECONDS).build()).ping() }
                .getOrNull()
                ?.takeIf { it.app == "cigar-monitor" || it.api >= 1 }
                ?.let { base }
            if (found != null) return found
        }
        return null
    }

    companion object {
        fun defaultClient() = OkHttpClient.Builder()
            .connectTimeout(4, TimeUnit.SECONDS)
            .readTimeout(75, TimeUnit.SECONDS)
            .retryOnConnectionFailure(true)
            .build()

        /**
         * For a 401 with body {"error":{"code":"token_revoked"}}, the code is taken from the body
         * and the message comes from friendly(). For a 502 with a non-JSON body, the code becomes
         * "http_502" and the message is "请求失败（502）".
         */
        fun parseError(code: Int, body: String): ApiException {
            // 从 {"error":{"code","message"}} 抽取
            val obj = runCatching {
                apiJson.parseToJsonElement(body).jsonObject["error"]?.jsonObject
            }.getOrNull()
            val ec = obj?.get("code")?.jsonPrimitive?.contentOrNull ?: "http_$code"
            val em = obj?.get("message")?.jsonPrimitive?.contentOrNull ?: friendly(ec, code)
            return ApiException(code, ec, em)
        }

        fun friendly(c: String, http: Int): String = when (c) {
            "unauthorized", "token_revoked" -> "授权已失效，请重新配对"
            "bad_pair_code" -> "配对码无效或已过期"
            "too_many_attempts" -> "尝试过多，请 60 秒后再试"
            "duplicate" -> "该链接已在监控中"
            "unknown_site" -> "该链接不属于已配置的网站"
            "lan_only" -> "只允许局域网访问"
            else -> "请求失败（$http）"
        }
    }
}
