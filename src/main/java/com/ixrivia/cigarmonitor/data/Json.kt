package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.json.Json

/**
 * The Json all requests and replies go through: keys the classes lack are skipped, defaults are sent,
 * and null fields are left out of requests.
 */
val apiJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    explicitNulls = false
}
