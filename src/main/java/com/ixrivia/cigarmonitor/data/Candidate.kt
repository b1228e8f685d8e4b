/*
 * Serializable listing record; every field has a default, so decoding fills absent keys.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class Candidate(
    val siteId: String = "",
    val title: String = "",
    val url: String = "",
    val spec: String = "",
    val price: String = "",
    val bundle: Boolean = false,
)
