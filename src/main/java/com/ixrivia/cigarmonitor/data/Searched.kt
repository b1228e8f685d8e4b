/*
 * Serializable counts of sites, ok and blocked, each zero when absent.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class Searched(val sites: Int = 0, val ok: Int = 0, val blocked: Int = 0)
