/*
 * Tests the data layer directly, with no UI. PairingParser is checked against JSON and URI pairing
 * text, and ApiClient against a MockWebServer for its auth header, reply decoding and error
 * mapping. EventStream is checked for resuming from the highest event id, reconnecting after a
 * fixed backoff, stopping on 401, and keeping a single connection when kicked. ItemGroup.from is
 * checked for merging items by name and spec. Each test enqueues its server replies before acting
 * and reads requests back in the order they were sent.
 */
package com.ixrivia.cigarmonitor

import com.ixrivia.cigarmonitor.data.ApiClient
import com.ixrivia.cigarmonitor.data.ApiException
import com.ixrivia.cigarmonitor.data.Backoff
import com.ixrivia.cigarmonitor.data.Event
import com.ixrivia.cigarmonitor.data.EventStream
import com.ixrivia.cigarmonitor.data.Item
import com.ixrivia.cigarmonitor.data.ItemGroup
import com.ixrivia.cigarmonitor.data.MockData
import com.ixrivia.cigarmonitor.data.PairPayload
import com.ixrivia.cigarmonitor.data.PairingParser
import com.ixrivia.cigarmonitor.data.WatchRequest
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit.MILLISECONDS
import java.util.concurrent.TimeUnit.SECONDS
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

class DataTest {
    private val server = MockWebServer()

    @After fun stop() = server.shutdown()

    @Test fun pairingTextParsesOrIsRefused() {
        assertEquals(
            PairPayload(listOf("desk.local", "pc"), 5000, null, "123456"),
            PairingParser.parse("""{"app":"cigar-monitor","hosts":["desk.local","pc"],"port":5000,"code":"123456"}"""),
        )
        // Hosts arrive comma-separated and percent-encoded in one query value. With no port given,
        // 47821 is used, and token becomes pairToken.
        val uri = PairingParser.parse("cigarmonitor://pair?hosts=desk.local%2Cpc&token=t1")!!
        assertEquals(listOf("desk.local", "pc"), uri.hosts)
        assertEquals(47821, uri.port)
        assertEquals("t1", uri.pairToken)
        // Rejected inputs: plain text, another app's JSON, JSON without app or code, and a URI
        // without hosts. Each must give null, and the bad string serves as the assertion message.
        for (bad in listOf("hello", """{"app":"other","hosts":["a"],"code":"1"}""", """{"hosts":["a"]}""", "cigarmonitor://pair?code=1"))
            assertNull(bad, PairingParser.parse(bad))
    }

    @Test fun apiClientDecodesRepliesAndErrorBodies() {
        // The extra keys new and more must be ignored. A status of "in" must make inStock true.
        server.enqueue(MockResponse().setBody("""{"items":[{"id":"a","status":"in","new":1}],"more":true}"""))
        server.enqueue(MockResponse().setResponseCode(409).setBody("""{"error":{"code":"duplicate","message":"已在监控"}}"""))
        server.enqueue(MockResponse().setResponseCode(500))
        val api = ApiClient(server.url("/").toString(), "tok")
        // The first call also checks that the bearer token is sent.
        assertTrue(api.status().items.single().inStock)
        assertEquals("Bearer tok", server.takeRequest().getHeader("Authorization"))
        // A 409 reply with an error body becomes an ApiException carrying that body's code and
        // message.
        val dup = assertThrows(ApiException::class.java) { api.watch(WatchRequest(url = "https://shop/1")) }
        assertEquals(listOf("duplicate", "已在监控"), listOf(dup.code, dup.message))
        // Only url appears in the request body; the other WatchRequest fields are left out.
        assertEquals("""{"url":"https://shop/1"}""", server.takeRequest().body.readUtf8())
        val bare = assertThrows(ApiException::class.java) { api.unwatch("a/b") }
        // A bare 500 reply yields a code and message built from the status number.
        assertEquals(listOf("http_500", "请求失败（500）"), listOf(bare.code, bare.message))
        // The slash in the id is percent-encoded, so "a/b" travels as a single path segment.
        assertEquals("/v1/watch/a%2Fb", server.takeRequest().path)
    }

    @Test fun eventStreamResumesReconnectsAndStopsOn401() {
        val sse = MockResponse().setHeader("Content-Type", "text/event-stream")
        // The stream has a hello event with no id, a restock event with id 5, then a status event
        // with id 3. Only restock and status reach onEvent, and the resume id stays at 5, the
        // highest seen, not the last.
        server.enqueue(sse.clone().setBody("event: hello\ndata: {}\n\nid: 5\nevent: restock\ndata: {\"id\":5}\n\nid: 3\ndata: {\"id\":3,\"type\":\"status\"}\n\n"))
        // The reconnect gets 401, which must end in AUTH_FAILED with no further attempts.
        server.enqueue(MockResponse().setResponseCode(401))
        val got = CopyOnWriteArrayList<Event>()
        val states = CopyOnWriteArrayList<EventStream.State>()
        val stream = EventStream(
            ApiClient(server.url("/").toString(), "tok"), CoroutineScope(Dispatchers.IO), lastEventId = 2,
            backoff = Backoff(baseMs = 20, maxMs = 20, jitter = 0.0), onEvent = { got += it }, onState = { s, _ -> states += s },
        )
        stream.start()
        val first = server.takeRequest(5, SECONDS)!!
        // The first connection sends the starting lastEventId, 2.
        assertEquals(listOf("2", "Bearer tok"), listOf(first.getHeader("Last-Event-ID"), first.getHeader("Authorization")))
        // The stream closed: it reconnects after the backoff, resuming from the highest id seen.
        assertEquals("5", server.takeRequest(5, SECONDS)!!.getHeader("Last-Event-ID"))
        val end = System.currentTimeMillis() + 5000
        while (EventStream.State.AUTH_FAILED !in states && System.currentTimeMillis() < end) Thread.sleep(10)
        assertEquals(listOf("restock", "status"), got.map { it.type })
        assertEquals(5L, stream.lastEventId)
        // No third request may arrive after the 401.
        assertNull(server.takeRequest(300, MILLISECONDS))
    }

    @Test fun eventStreamKickKeepsOneStream() {
        // Open streams that trickle comment lines, so only a cancel ends them.
        val open = MockResponse().setHeader("Content-Type", "text/event-stream").setBody(":\n".repeat(200)).throttleBody(2, 50, MILLISECONDS)
        repeat(3) { server.enqueue(open.clone()) }
        val states = CopyOnWriteArrayList<EventStream.State>()
        val stream = EventStream(
            ApiClient(server.url("/").toString(), "tok"), CoroutineScope(Dispatchers.IO),
            backoff = Backoff(baseMs = 20, maxMs = 20, jitter = 0.0), onEvent = {}, onState = { s, _ -> states += s },
        )
        stream.start()
        val end = System.currentTimeMillis() + 5000
        while (EventStream.State.CONNECTED !in states && System.currentTimeMillis() < end) Thread.sleep(10)
        // Kicking an open stream must cause exactly one new request: the first connection plus the
        // kick's.
        stream.kick()
        assertTrue(server.takeRequest(5, SECONDS) != null && server.takeRequest(5, SECONDS) != null)
        // The cancelled stream's failure schedules no second connection.
        assertNull(server.takeRequest(500, MILLISECONDS))
        stream.stop()
    }

    @Test fun groupsMergeByNameAndSpecWithStockFirst() {
        // The extra item differs only in case and surrounding spaces and has spec 盒10, so it must
        // join the Cohiba Siglo VI group, not form a new one.
        val groups = ItemGroup.from(MockData.status.items + Item("x", " cohiba SIGLO vi ", specLabel = "盒10", siteName = "Aaa"))
        assertEquals(
            listOf("Cohiba Siglo VI", "Trinidad Fundadores", "Hoyo de Monterrey Epicure No.2", "Montecristo No.2", "Partagás Serie D No.4"),
            groups.map { it.name },
        )
        // The new item ends up between the two mock items of the first group.
        assertEquals(listOf("m1", "x", "m2"), groups[0].items.map { it.id })
    }
}
