package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.Event

// List key of an event row: its id followed by its time.
internal object EventsScreenKey : (Event) -> String {
    /**
     * The parts are joined with no separator, e.g. id 12 at time 345 gives "12345".
     */
    override fun invoke(event: Event): String {
        return "" + event.id + event.at
    }
}
