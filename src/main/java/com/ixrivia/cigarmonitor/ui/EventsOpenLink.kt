package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.Event

// Opens the link of an event.
internal class EventsOpenLink(private val onOpen: (String) -> Unit, private val event: Event) : () -> Unit {
    /**
     * The event is fixed at construction, so every click opens that event's url.
     */
    override fun invoke() {
        onOpen(event.url)
    }
}
