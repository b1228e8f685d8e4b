/*
 * Returns an item's id, giving each item a string key.
 */
package com.ixrivia.cigarmonitor.ui

import com.ixrivia.cigarmonitor.data.Item

internal object DetailItemKey : Function1<Item, String> {
    override fun invoke(it: Item) = it.id
}
