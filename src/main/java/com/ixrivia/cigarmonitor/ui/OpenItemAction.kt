/*
 * Passes the captured item's url to onOpen when invoked.
 */
package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.Item

private class OpenItemAction(
    private val onOpen: (String) -> Unit,
    private val item: Item,
) : Function0<Unit> {
    override fun invoke() = onOpen(item.url)
}
