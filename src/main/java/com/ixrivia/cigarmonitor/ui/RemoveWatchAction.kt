/*
 * Maps an Item callback to vm.removeWatch, passing only the item's id.
 */
package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.Item

internal class RemoveWatchAction(private val activity: MainActivity) : (Item) -> Unit {
    override fun invoke(item: Item) { activity.vm.removeWatch(item.id) }
}
