/*
 * No-argument callback that sets showManual to true and never resets it.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class ShowManualAction(private val showManual: MutableState<Boolean>) : () -> Unit {
    override fun invoke() { showManual.value = true }
}
