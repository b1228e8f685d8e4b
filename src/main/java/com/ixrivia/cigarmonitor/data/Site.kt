/*
 * Serializable record for one site; only id is required, and any missing field decodes to the
 * default shown.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class Site(
    val id: String,
    val name: String = "",
    val enabled: Boolean = true,
    val health: String = "ok",
    val healthText: String = "",
    val items: Int = 0,
    val ship: String = "",
    val currency: String = "",
)
