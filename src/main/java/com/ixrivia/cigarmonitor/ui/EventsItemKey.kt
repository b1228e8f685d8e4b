/*
 * Maps a list index to the key of the event at that index.
 */
package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.Event

class EventsItemKey(private val key: (Event) -> Any, private val items: List<Event>) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
