/*
 * Writes each newly edited text value into the max state, replacing the old one.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class AddWatchDialogMaxChange(private val max: MutableState<String>) : Function1<String, Unit> {
    override fun invoke(it: String) { max.value = it }
}
