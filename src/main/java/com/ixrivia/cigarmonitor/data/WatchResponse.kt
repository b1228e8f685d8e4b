/*
 * Serializable watch response whose lists default to empty and whose searched field defaults to
 * null when absent.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class WatchResponse(
    val added: List<Item> = emptyList(),
    val skipped: List<Skipped> = emptyList(),
    val candidates: List<Candidate> = emptyList(),
    val searched: Searched? = null,
)
