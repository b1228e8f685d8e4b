/*
 * Draws two filter chips bound to one boolean state. The first chip is selected when the state is
 * false and the second when it is true, so exactly one chip is selected at a time. Each chip's
 * click handler sets the state to a fixed value instead of toggling it, so clicking the selected
 * chip changes nothing.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.FilterChip
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/** Filter chips of the events screen: the first shows every event, the second only restocks. */
@Composable
internal fun LazyItemScope.EventsFilterChips(onlyRestockState: MutableState<Boolean>) {
    Row(modifier = Modifier.padding(bottom = 8.dp), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        // Without keys, remember creates the handler once, bound to the state object passed on
        // first composition, and reuses that handler on later recompositions.
        FilterChip(
            selected = !onlyRestockState.value, onClick = remember { EventsOnlyRestockOff(onlyRestockState) }, label = EventsChipLabels.all, colors = chipColors()
        )
        Spacer(Modifier.width(8.dp))
        FilterChip(
            selected = onlyRestockState.value, onClick = remember { EventsOnlyRestockOn(onlyRestockState) }, label = EventsChipLabels.restockOnly, colors = chipColors()
        )
    }
}
