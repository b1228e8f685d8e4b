/*
 * Maps a list index to the key of the item at that position.
 */
package com.ixrivia.cigarmonitor.ui

// 按 items[index] 取键。
private class ItemKeyLookup(
    private val key: (Any) -> Any,
    private val items: List<Any>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
