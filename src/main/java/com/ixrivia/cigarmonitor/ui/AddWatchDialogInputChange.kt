/*
 * Writes each newly edited text value into the input state, replacing the old one.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class AddWatchDialogInputChange(private val input: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) { input.value = it }
}
