package com.ixrivia.cigarmonitor.ui

/** App-level state the Settings row/screen needs to render (battery exemption, Huawei, pairing). */
data class SettingsState(
    val paired: Boolean,
    val serverName: String?,
    val baseUrl: String?,
    val pairedAt: Long,
    val connState: String,
    val serviceOn: Boolean,
    val batteryOk: Boolean,
    val alertAll: Boolean,
    val isHuawei: Boolean,
    val version: String,
)
