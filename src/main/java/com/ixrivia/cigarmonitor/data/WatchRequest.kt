package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

/**
 * Body of POST /v1/watch: a product url or a name to search for; every field is optional.
 */
@Serializable
data class WatchRequest(
    val name: String? = null,
    val url: String? = null,
    val spec: String? = null,
    val maxPrice: String? = null,
    val dryRun: Boolean? = null,
)
