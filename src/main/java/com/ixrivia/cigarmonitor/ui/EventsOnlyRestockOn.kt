/*
 * Click handler of the second chip: turns the restock-only filter on.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

internal class EventsOnlyRestockOn(private val onlyRestockState: MutableState<Boolean>) : () -> Unit {
    override fun invoke() {
        onlyRestockState.value = true
    }
}
