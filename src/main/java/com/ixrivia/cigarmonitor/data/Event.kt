/*
 * Holds one serializable event about an item on a site, with price kept as text.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so decoding accepts input that omits any field.
 */
@Serializable
data class Event(
    val id: Long = 0,
    val at: Long = 0,
    val type: String = "",
    val itemId: String = "",
    val name: String = "",
    val spec: String = "",
    val site: String = "",
    val siteId: String = "",
    val price: String = "",
    val currency: String = "",
    val url: String = "",
    val message: String = "",
)
