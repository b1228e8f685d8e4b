package com.ixrivia.cigarmonitor.ui

import androidx.compose.runtime.MutableState

// Click handler of the first filter chip: turns the restock-only filter off.
internal class EventsOnlyRestockOff(private val onlyRestockState: MutableState<Boolean>) : () -> Unit {
    /**
     * Sets rather than toggles, so repeated clicks keep the filter off.
     */
    override fun invoke() {
        onlyRestockState.value = false
    }
}
