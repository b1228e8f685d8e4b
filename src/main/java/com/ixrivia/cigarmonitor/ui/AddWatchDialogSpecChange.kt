/*
 * Writes each newly edited text value into the spec state, replacing the old one.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class AddWatchDialogSpecChange(private val spec: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) { spec.value = it }
}
