/*
 * Turns scanned or typed pairing text into a PairPayload and builds HTTP base URLs for the server.
 * Both parsers accept hosts as a list or a comma-separated string, prefer pairToken over token,
 * and default the port to 47821. Parsing failures yield null rather than exceptions, because each
 * parser body runs inside runCatching.
 */
package com.ixrivia.cigarmonitor.data

import java.net.URLDecoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.intOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Parses a pairing payload into a [PairPayload]. It is either a JSON object or a
 * `cigarmonitor://pair?hosts=...&port=...&token=...` (or `http...`) URI carrying the
 * same values as query parameters.
 */
object PairingParser {

    fun parse(text: String): PairPayload? {
        val s = text.trim()
        return when {
            s.startsWith("{") -> parseJson(s)
            // Text starting with https also takes the URI path.
            s.startsWith("cigarmonitor://") || s.startsWith("http") -> parseUri(s)
            else -> null
        }
    }

    private fun parseJson(s: String): PairPayload? = runCatching {
        val o = apiJson.parseToJsonElement(s).jsonObject
        val app = o["app"]?.jsonPrimitive?.contentOrNull
        // A missing app field is accepted; only a different value rejects the payload.
        if (app != null && app != "cigar-monitor") return null
        // hosts wins over host; a string like "a, b" becomes ["a", "b"], and blank entries are
        // dropped.
        val hosts = when (val h = o["hosts"] ?: o["host"]) {
            is JsonArray -> h.mapNotNull { it.jsonPrimitive.contentOrNull }
            is JsonPrimitive -> h.content.split(',').map { it.trim() }
            else -> emptyList()
        }.filter { it.isNotBlank() }
        val port = o["port"]?.jsonPrimitive?.intOrNull ?: 47821
        val token = (o["pairToken"] ?: o["token"])?.jsonPrimitive?.contentOrNull
        val code = o["code"]?.jsonPrimitive?.contentOrNull
        // The URI path carries no expiry, so it never sets this value.
        val expires = o["expires"]?.jsonPrimitive?.longOrNull ?: 0L
        // A payload needs at least one host plus a token or a code.
        if (hosts.isNotEmpty() && (token != null || code != null))
            PairPayload(hosts, port, token, code, expires) else null
    }.getOrNull()

    private fun parseUri(s: String): PairPayload? = runCatching {
        // Text without '?' gives an empty query, hence no hosts and a null result.
        val qs = s.substringAfter('?', "")
        val params = parseQuery(qs)
        val hosts = (params["hosts"] ?: params["host"])?.split(',')?.map { it.trim() }
            ?.filter { it.isNotBlank() } ?: emptyList()
        val token = params["pairToken"] ?: params["token"]
        val code = params["code"]
        if (hosts.isEmpty() || (token == null && code == null)) return null
        // A port such as "abc" falls back to 47821.
        PairPayload(hosts, params["port"]?.toIntOrNull() ?: 47821, token, code)
    }.getOrNull()

    private fun parseQuery(q: String): Map<String, String> =
        q.split('&').filter { it.contains('=') }.associate { p ->
            val (k, v) = p.substringBefore('=') to p.substringAfter('=')
            URLDecoder.decode(k, "UTF-8") to URLDecoder.decode(v, "UTF-8")
        }

    /** `http://host:port` (bracketed if it looks like an IPv6 literal). */
    fun baseUrl(host: String, port: Int): String {
        val h = if (host.contains(':') && !host.startsWith("[")) "[$host]" else host
        return "http://$h:$port"
    }

    /** Manual entry: accepts `host`, `host:port`, or a full `http://host:port`. */
    fun manualBase(input: String, defaultPort: Int = 47821): String? {
        var s = input.trim().removePrefix("http://").removePrefix("https://").trimEnd('/')
        if (s.isBlank()) return null
        val colons = s.count { it == ':' }
        val port: Int
        // A bare IPv6 address with several colons keeps the default port.
        if (colons == 1 || s.startsWith("[")) {
            val p = s.substringAfterLast(':').toIntOrNull()
            if (p != null) { port = p; s = s.substringBeforeLast(':') } else port = defaultPort
        } else port = defaultPort
        return baseUrl(s, port)
    }
}
