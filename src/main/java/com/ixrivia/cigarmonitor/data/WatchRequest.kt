package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

/**
 * Petición para la watchlist. Todos los campos son opcionales.
 */
@Serializable
data class WatchRequest(
    val name: String? = null,
    val url: String? = null,
    val spec: String? = null,
    val maxPrice: String? = null,
    val dryRun: Boolean? = null,
)
