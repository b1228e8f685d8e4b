/*
 * Holds one monitored product entry as a serializable record; every field except id has a default,
 * so input that lacks those fields still decodes, and inStock is computed from status alone.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

/**
 * Prices stay as strings, while priceCny is a nullable Double that stays null when the input omits
 * it.
 */
@Serializable
data class Item(
    val id: String,
    val name: String = "",
    val title: String = "",
    val spec: String = "",
    val specLabel: String = "",
    val siteId: String = "",
    val siteName: String = "",
    val url: String = "",
    val status: String = "pending",
    val statusText: String = "",
    val price: String = "",
    val currency: String = "",
    val priceCny: Double? = null,
    val maxPrice: String = "",
    val lastCheck: Long = 0L,
    val nextCheck: Long = 0L,
    val priority: String = "normal",
    val lastChange: Long = 0L,
    val reason: String = "",
) {
    /** 是否有货（status="in"） */
    val inStock: Boolean get() = status == "in"
}
