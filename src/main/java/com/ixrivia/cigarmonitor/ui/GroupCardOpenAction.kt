/*
 * Forwards the entry's item URL to onOpen each time a GroupCard entry is clicked.
 */
package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.Item

/** [GroupCard] 点击条目：把 item.url 交给 [onOpen]。 */
internal class GroupCardOpenAction(
    private val onOpen: (String) -> Unit,
    private val item: Item,
) : () -> Unit {
    override operator fun invoke() {
        onOpen(item.url)
    }
}
