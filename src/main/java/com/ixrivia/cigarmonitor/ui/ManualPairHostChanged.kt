/*
 * Writes each new host text into the state exactly as typed, with no filtering.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class ManualPairHostChanged(
    private val host: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        host.value = it
    }
}
