/*
 * Serializable pairing data: a list of hosts, a port defaulting to 47821, an optional token or
 * code, and an expiry.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class PairPayload(
    val hosts: List<String>,
    val port: Int = 47821,
    val pairToken: String? = null,
    val code: String? = null,
    val expires: Long = 0,
)
