/*
 * Serializable record of a server's version and name, each empty when absent.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class ServerInfo(
    val version: String = "",
    val name: String = "",
)
