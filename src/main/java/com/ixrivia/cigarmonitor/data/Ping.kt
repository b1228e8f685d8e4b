/*
 * Serializable record of app, api, version, name and pairing flag; every field has a default.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class Ping(
    val app: String = "",
    val api: Int = 0,
    val version: String = "",
    val name: String = "",
    val pairing: Boolean = false,
)
