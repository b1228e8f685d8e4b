/*
 * Draws the group at a list index as a GroupCard, passing both callbacks through unchanged.
 */
package com.ixrivia.cigarmonitor.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.ixrivia.cigarmonitor.data.ItemGroup

internal class HomeScreenRestGroupItem(
    private val items: List<ItemGroup>,
    private val onGroup: (ItemGroup) -> Unit,
    private val onOpen: (String) -> Unit,
) {
    /**
     * The index must fall within items, or the lookup throws.
     */
    @Composable operator fun invoke(scope: LazyItemScope, index: Int) {
        GroupCard(items[index], onGroup, onOpen)
    }
}
