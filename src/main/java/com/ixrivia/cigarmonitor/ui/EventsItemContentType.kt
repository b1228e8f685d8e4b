package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.Event

// Content type of the event at a list index.
class EventsItemContentType(private val contentType: (Event) -> Any?, private val items: List<Event>) : (Int) -> Any? {
    /**
     * index must be within the list given at construction, or it throws.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
