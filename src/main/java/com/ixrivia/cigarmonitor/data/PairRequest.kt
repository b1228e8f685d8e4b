/*
 * Serializable request with an optional token or code, a required name, and a platform defaulting
 * to "android".
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class PairRequest(
    val pairToken: String? = null,
    val code: String? = null,
    val name: String,
    val platform: String = "android",
)
