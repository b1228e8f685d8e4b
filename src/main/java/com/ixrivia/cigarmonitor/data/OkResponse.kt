/*
 * Serializable reply holding a single ok flag, which defaults to false when absent.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class OkResponse(val ok: Boolean = false)
