/*
 * Serializable batch of events with a last id; missing fields default to empty and zero.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class EventsResponse(
    val events: List<Event> = emptyList(),
    val lastId: Long = 0,
)
