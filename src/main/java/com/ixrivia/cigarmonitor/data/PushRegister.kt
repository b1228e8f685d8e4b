/*
 * Serializable push registration; platform defaults to "android", hmsToken may be null, and name
 * must be given.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class PushRegister(
    val platform: String = "android",
    val hmsToken: String? = null,
    val name: String,
)
