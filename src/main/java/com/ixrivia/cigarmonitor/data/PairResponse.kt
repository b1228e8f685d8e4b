/*
 * Holds a pairing reply; deviceId and server default when missing from input.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class PairResponse(
    val token: String,
    val deviceId: String = "",
    val server: ServerInfo = ServerInfo(),
)
