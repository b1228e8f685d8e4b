package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

/**
 * GET /v1/status: the desktop's watched items, their counts and the sites' health.
 */
@Serializable
data class Status(
    val app: String = "",
    val version: String = "",
    val lastCheckAt: Long = 0L,
    val counts: Counts = Counts(),
    val items: List<Item> = emptyList(),
    val sites: List<Site> = emptyList(),
)
