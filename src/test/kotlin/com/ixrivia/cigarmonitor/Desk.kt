/*
 * A fake desktop server for the tests, built on MockWebServer: it starts on construction, answers
 * each request through dispatch() and appends a "METHOD path body" line to calls. Tests read base
 * and pairing to point the app at it, set authFails and events to shape later answers, and shut
 * the server down themselves. Pairing and ping answer without a token; every other path first
 * checks the Bearer token.
 */
package com.ixrivia.cigarmonitor

import java.util.concurrent.CopyOnWriteArrayList
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

/** Plays the desktop on this machine for the tests: answers what the app calls and records each call. */
class Desk : Dispatcher() {
    /**
     * Starting in the initializer means the server is listening as soon as a Desk exists.
     */
    val server = MockWebServer().also { it.dispatcher = this; it.start() }
    val base = server.url("/").toString().trimEnd('/')
    val pairing = """{"app":"cigar-monitor","hosts":["${server.hostName}"],"port":${server.port},"code":"123456"}"""
    /**
     * dispatch runs on the server's threads while tests read this list, so it is a copy-on-write
     * list.
     */
    val calls = CopyOnWriteArrayList<String>()
    var authFails = false
    var events = listOf<String>()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val path = request.path!!
        // Reading the body consumes it, so the recorded line is the only copy; the pair branch
        // below relies on this line being calls.last().
        calls += "${request.method} $path ${request.body.readUtf8()}"
        val json = { body: String -> MockResponse().setHeader("Content-Type", "application/json").setBody(body) }
        return when {
            path == "/v1/ping" -> json("""{"app":"cigar-monitor","api":1}""")
            path == "/v1/pair" -> if ("\"123456\"" in calls.last()) json("""{"token":"tok","server":{"name":"Desk"}}""")
                else json("""{"error":{"code":"bad_pair_code","message":"配对码无效或已过期"}}""").setResponseCode(403)
            // Ping and pair are matched above, so they never need the token.
            authFails || request.getHeader("Authorization") != "Bearer tok" ->
                json("""{"error":{"code":"unauthorized","message":"unauthorized"}}""").setResponseCode(401)
            path == "/v1/status" -> json(
                """{"items":[{"id":"w1","name":"Bolivar Royal Corona","specLabel":"盒25","siteId":"s1","siteName":"Shop One","status":"in",
                |"url":"https://shop.example/1"}],"sites":[{"id":"s1","name":"Shop One","healthText":"正常"}]}""".trimMargin()
            )
            path.startsWith("/v1/events/stream") -> {
                // A missing header resumes from 0, so every event is sent.
                val after = request.getHeader("Last-Event-ID")?.toLong() ?: 0
                // Each event's id is pulled out of its own JSON, and an event without a numeric
                // "id" throws. With after = 6 and ids 6 to 9, only 7, 8 and 9 are streamed.
                val body = events.map { Regex("\"id\":(\\d+)").find(it)!!.groupValues[1].toLong() to it }
                    .filter { it.first > after }.joinToString("") { "id: ${it.first}\ndata: ${it.second}\n\n" }
                MockResponse().setHeader("Content-Type", "text/event-stream").setBody("event: hello\ndata: {}\n\n$body")
            }
            // The stream path also starts with "/v1/events", so it has to be matched first.
            path.startsWith("/v1/events") -> json("""{"events":[{"id":9,"type":"restock","message":"到货了：Bolivar"}]}""")
            path == "/v1/watch" -> json("""{"added":[{"id":"w2"}],"skipped":[{}]}""")
            else -> json("""{"ok":true}""")
        }
    }
}
