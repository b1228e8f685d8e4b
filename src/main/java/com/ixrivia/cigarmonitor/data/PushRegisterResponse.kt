/*
 * Serializable ok flag, device id and channel map; missing fields decode to defaults.
 */
package com.ixrivia.cigarmonitor.data

import kotlinx.serialization.Serializable

@Serializable
data class PushRegisterResponse(
    val ok: Boolean = false,
    val deviceId: String = "",
    val channels: Map<String, String> = emptyMap()
)
