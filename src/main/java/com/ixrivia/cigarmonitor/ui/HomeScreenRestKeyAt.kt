/*
 * Returns the key that the given lambda yields for the group at an index.
 */
package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.ItemGroup

internal class HomeScreenRestKeyAt(
    private val key: (ItemGroup) -> Any,
    private val items: List<ItemGroup>,
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
